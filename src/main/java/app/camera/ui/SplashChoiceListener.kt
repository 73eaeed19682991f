/*
 * Handles a splash-screen action code. Every code other than 4 stores agreement in the app
 * preferences before opening the main camera, so the flag is saved before the launch.
 */
package app.camera.ui

import app.camera.preference.AppPreference
import app.onboarding.OnActionListener
import com.galmelor.memorycamera.activity.PhoneSplashActivity

class SplashChoiceListener (
    private val activity: PhoneSplashActivity
) : OnActionListener {
    override fun onAction(action: Int) {
        if (action != 4) {
            AppPreference.hasAgreed = true
            PhoneSplashActivity.launchMainCamera(activity)
        } else {
            // Action 4 closes the splash screen
            activity.finish()
        }
    }
}
