/*
 * Shows a preloaded splash ad from GlobalModel inside this screen's content layout, and closes the
 * screen when GlobalModel.adCloseFlow emits. onCreate first starts the close collector, then
 * checks several values reached through i.c(). It then takes a cache entry from the splash ad's
 * c_4 object while holding that object's lock, adjusts counters on the entry and its loader, and
 * hands the show work off with a 0L argument. onDestroy cancels the collector job.
 */
package com.galmelor.memorycamera.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import app.camera.GlobalModel
import app.ui.binding.NestedLayoutBinding
import c.c.c.c.l_2
import c.c.c.f.b.f
import c.c.c.f.b.i
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ShowAdActivity : AppCompatActivity(), CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val binding by lazy { NestedLayoutBinding.inflate(LayoutInflater.from(this)) }
    private var adJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Any value on adCloseFlow closes this screen. The isFinishing check keeps finish from
        // being called again on later values.
        adJob = MainScope().launch {
            GlobalModel.adCloseFlow.collect {
                if (!isFinishing) {
                    finish()
                }
            }
        }
        // Show the preloaded splash ad inside the content layout
        val splashAd = GlobalModel.splashAd
        // With no preloaded ad, nothing is shown, and the screen stays open until adCloseFlow
        // emits.
        if (splashAd != null) {
            val container = binding.contentLayout
            l_2.a(splashAd.b, "splash", "show", "start", "")
            // All three must hold: i.c().b must be non-null, and q() and r() must not be null or
            // empty. Otherwise only an error is logged.
            if (i.c().b != null && !TextUtils.isEmpty(i.c().q()) && !TextUtils.isEmpty(i.c().r())) {
                if (container == null) {
                    Log.e(splashAd.a, "Splash Container is null.")
                } else {
                    val showListener = c.c.h.b.i(splashAd)
                    val adManager = splashAd.c_4
                    // Locking adManager makes the cache lookup and the field updates one step for
                    // any code that locks the same object.
                    synchronized(adManager) {
                        val cache = adManager.a(this, true)
                        // With no cache entry, nothing is shown, and the screen stays open.
                        if (cache == null) {
                            val tag = f.a
                            Log.e("anythink", "Splash No Cache.")
                        } else if (cache.b is c.c.h.c.a.a) {
                            if (cache.e) {
                                adManager.e_3 = 0
                            }
                            i.c().f(c.c.c.f.k(adManager))
                            // The increment happens first, so an entry with d at 0 moves to 1 and
                            // has its h reset to 0.
                            if (++cache.d > 0) {
                                cache.h = 0
                            }
                            val loader = adManager.p
                            if (loader != null) {
                                val pending = loader.b
                                // The pending entry counts only when its d is 0 or less. Since
                                // cache.d was just raised, loader.b is cleared only if it is this
                                // same entry and its d is still at most 0.
                                if ((if (pending == null || pending.d > 0) null else pending) === cache) {
                                    loader.b = null
                                }
                            }
                            // The show work is built from the manager, cache entry, this activity,
                            // the container and the listener.
                            c.c.c.f.p.b.a.a().c(c.c.h.a.c_2(adManager, cache, this, null, container, showListener), 0L)
                        }
                    }
                }
            } else {
                Log.e(splashAd.a, "SDK init error!")
            }
        }
        adJob?.invokeOnCompletion { }
    }

    override fun onAttachedToWindow() {}

    override fun onDestroy() {
        super.onDestroy()
        // Without this cancel, the collector would keep running after destroy and hold a reference
        // to this activity.
        adJob?.cancel()
    }
}
