/*
 * Waits half a second, then opens the main camera screen from the splash activity.
 */
package app.camera.ui

import com.galmelor.memorycamera.activity.PhoneSplashActivity
import kotlinx.coroutines.delay

suspend fun checkGdprCoroutine(activity: PhoneSplashActivity) {
    delay(500)
    PhoneSplashActivity.launchMainCamera(activity)
}
