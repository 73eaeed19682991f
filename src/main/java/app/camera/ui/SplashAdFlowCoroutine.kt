/*
 * Creates the splash ad and turns its listener callbacks into CaptureResult values sent into the
 * given producer, then suspends until that channel closes. Callback a sends ListenerResult, b
 * sends ValueCallbackResult, c sends DefaultResult, e sends ErrorResult and f sends
 * CallbackResult. Callbacks a and b also launch an emit to GlobalModel.adCloseFlow. trySend never
 * blocks a callback; a send to a full or closed channel is dropped.
 */
package app.camera.ui

import android.content.Context
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

class SplashAdFlowCoroutine constructor(
    private val activity: MainCameraActivity,
    private val context: Context,
    private val placementId: String
) {
    suspend operator fun invoke(producer: ProducerScope<MainCameraActivity.CaptureResult>) {
        // Set once the ad is created; the listener callbacks report it with each event
        var splashAd: c.c.h.b.j? = null
        splashAd = c.c.h.b.j(
            context,
            placementId,
            object : c.c.h.b.k {
                // Nothing is launched or sent while the activity is finishing.
                override fun a(adInfo: c.c.c.c.a, splashEyeAd: c.c.h.b.m) {
                    with(activity) {
                        if (!isFinishing) {
                            MainScope().launch {
                                AdDismissCoroutine()()
                            }
                            producer.trySend(MainCameraActivity.CaptureResult.ListenerResult(splashAd, adInfo))
                        }
                    }
                }

                override fun b(adInfo: c.c.c.c.a) {
                    with(activity) {
                        isFinishing
                        MainScope().launch {
                            AdClickCoroutine()()
                        }
                        producer.trySend(MainCameraActivity.CaptureResult.ValueCallbackResult(splashAd, adInfo))
                    }
                }

                override fun c() {
                    producer.trySend(MainCameraActivity.CaptureResult.DefaultResult(splashAd))
                }

                override fun e(adError: c.c.c.c.m) {
                    producer.trySend(MainCameraActivity.CaptureResult.ErrorResult(adError))
                }

                override fun f(adInfo: c.c.c.c.a) {
                    with(activity) {
                        isFinishing
                        producer.trySend(MainCameraActivity.CaptureResult.CallbackResult(splashAd, adInfo))
                    }
                }
            },
            30000
        ).also {
            c.c.c.c.l_2.a(it.b, "splash", "load", "start", "")
            c.c.c.f.p.b.a.a().c(c.c.h.b.d(it), 0L)
        }
        // awaitClose keeps the producer open so later callbacks can still send, and
        // UnitResultLambda makes closing do nothing extra.
        producer.awaitClose(UnitResultLambda.instance)
    }
}
