/*
 * A click on the splash view first stores agreement in the app preferences, then launches the main
 * camera screen.
 */
package app.camera.ui

import android.view.View
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.activity.PhoneSplashActivity

class SplashClickListener (
    private val activity: PhoneSplashActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppPreference.hasAgreed = true
        PhoneSplashActivity.launchMainCamera(activity)
    }
}
