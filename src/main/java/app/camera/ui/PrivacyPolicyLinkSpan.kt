/*
 * A clickable text span for the splash screen. A tap opens the privacy policy page in the app's
 * web view activity, started from the splash activity.
 */
package app.camera.ui

import android.text.style.ClickableSpan
import android.view.View
import com.galmelor.memorycamera.activity.PhoneSplashActivity
import com.galmelor.memorycamera.activity.PhoneWebViewActivity

class PrivacyPolicyLinkSpan (
    private val activity: PhoneSplashActivity
) : ClickableSpan() {
    override fun onClick(widget: View) {
        val privacyPolicyUrl = "https://policy.example/privacy_policy.html"
        PhoneWebViewActivity.start(activity, privacyPolicyUrl)
    }
}
