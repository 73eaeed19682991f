/*
 * Loads the splash ad and reacts to each event its listener reports. SplashAdFlowCoroutine pushes
 * CaptureResult values into a channelFlow, and collecting them here drives the UI. A DefaultResult
 * whose ad passes the readiness check opens ShowAdActivity and starts the snapshot fade-out. A
 * ListenerResult hides the ad container. Other results are ignored. The producer waits in
 * awaitClose, so invoke doesn't return while events can still arrive.
 */
package app.camera.ui

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.camera.GlobalModel
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.activity.ShowAdActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class LoadAdCoroutine constructor(private val activity: MainCameraActivity) {
    suspend operator fun invoke() {
        channelFlow {
            SplashAdFlowCoroutine(
                activity,
                activity,
                activity.appKey
            )(this)
        }.collect { result ->
            when (result) {
                is MainCameraActivity.CaptureResult.DefaultResult -> {
                    // A value of any other type, or null, leaves splashAd null, so isReady is
                    // false and nothing is shown.
                    val splashAd = result.value as? c.c.h.b.j
                    val isReady = if (splashAd != null) {
                        // Ad status check: the SDK must be initialised and a cached ad must be available
                        val adStatus = if (c.c.c.f.b.i.c().b != null
                            && !TextUtils.isEmpty(c.c.c.f.b.i.c().q())
                            && !TextUtils.isEmpty(c.c.c.f.b.i.c().r())
                        ) {
                            val loadManager = splashAd.c_4
                            val adContext = splashAd.e
                            val isLoading = loadManager.m()
                            val cachedAd = loadManager.a(adContext, false)
                            val adInfo = if (cachedAd != null) c.c.c.c.a.a(cachedAd.b) else null
                            c.c.c.c.b_2(isLoading, cachedAd != null, adInfo).also { status ->
                                c.c.c.c.l_2.a(splashAd.b, "splash", "status", status.toString(), "")
                            }
                        } else {
                            // The error path builds its value from false, false and null, and that
                            // value's b field then decides isReady.
                            Log.e(splashAd.a, "SDK init error!")
                            c.c.c.c.b_2(false, false, null)
                        }
                        adStatus.b
                    } else {
                        false
                    }
                    // Even a ready ad is skipped while the activity awaits a permission answer.
                    if (isReady && !activity.awaitingPermission) {
                        activity.binding.splashAdContainer.visibility = View.VISIBLE
                        GlobalModel.splashAd = splashAd
                        Intent()
                            .apply { setClassName(activity, ShowAdActivity::class.java.name) }
                            .also { intent -> activity.startActivity(intent) }
                        // The fade runs in a new main-thread scope, and its Job is kept in
                        // activity.mediaJob.
                        activity.mediaJob = MainScope().launch { PhaseInAnimationCoroutine(activity)() }
                    }
                }
                is MainCameraActivity.CaptureResult.ErrorResult -> Unit
                is MainCameraActivity.CaptureResult.CallbackResult -> Unit
                is MainCameraActivity.CaptureResult.ListenerResult -> {
                    // The listener's a callback sends this result right after launching the
                    // adCloseFlow signal.
                    activity.binding.splashAdContainer.visibility = View.GONE
                }

                else -> Unit
            }
        }
    }
}
