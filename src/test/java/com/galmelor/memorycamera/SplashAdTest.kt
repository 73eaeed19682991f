/*
 * Robolectric tests of the splash-ad path. The first opens the camera screen, checks through the
 * "anythink" log tag that a splash load began, and then checks that, with no ad returned, no
 * activity starts, GlobalModel.splashAd stays null, the ad container stays hidden and zoom still
 * responds. The second starts ShowAdActivity through AppHost and expects it to finish after
 * AdDismissCoroutine has run.
 */
package com.galmelor.memorycamera

import android.content.Intent
import android.view.View
import app.camera.GlobalModel
import app.camera.ui.AdDismissCoroutine
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.activity.ShowAdActivity
import com.galmelor.memorycamera.example.AppHost
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    @Test
    fun cameraScreenAsksForTheAdAndStaysUsableWithoutOne() {
        val camera = openCamera()
        // The load is only seen through this log line, so rewording the message or changing the
        // tag breaks the check.
        assertTrue(ShadowLog.getLogsForTag("anythink").any { it.msg.startsWith("camera_splash splash load start") })
        // The stand-in answers no ad: no ad screen, the container stays hidden, the controls work.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertNull(GlobalModel.splashAd)
        assertEquals(View.GONE, camera.binding.splashAdContainer.visibility)
        camera.binding.funcZoom.performClick()
        // A single zoom click must turn the label into "2x", which shows the controls were not
        // blocked.
        assertEquals("2x", camera.binding.funcZoom.text)
    }

    @Test
    fun adScreenShowsItsLayoutAndFinishesOnACount() {
        val app = RuntimeEnvironment.getApplication()
        val ad = AppHost.start(Intent(app, ShowAdActivity::class.java))
        assertNotNull(ad.findViewById<View>(R.id.contentLayout))
        assertFalse(ad.isFinishing)
        // MainScope dispatches on the main thread, so the coroutine only runs while
        // AppHost.idle(200) lets that looper work, and the activity must finish within those 200
        // ms.
        MainScope().launch { AdDismissCoroutine()() }
        AppHost.idle(200)
        assertTrue(ad.isFinishing)
    }
}
