/*
 * A clickable span used on the splash screen. Its onClick starts the web view activity on the
 * privacy policy address written inline.
 */
package app.camera.ui

import android.text.style.ClickableSpan
import android.view.View
import com.galmelor.memorycamera.activity.PhoneSplashActivity
import com.galmelor.memorycamera.activity.PhoneWebViewActivity

class PrivacyPolicySpan (
    private val activity: PhoneSplashActivity
) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url = "https://policy.example/privacy_policy.html"
        PhoneWebViewActivity.start(activity, url)
    }
}
