/*
 * Opens a fixed privacy policy page in PhoneWebViewActivity for any tapped link, whatever its url.
 * Nothing happens if the owning fragment has no context.
 */
package app.onboarding

import app.camera.config.text.LinkTextMovement

import com.galmelor.memorycamera.activity.PhoneWebViewActivity

class PrivacyLinkListener(private val adapter: ContentAdapter) : LinkTextMovement.OnLinkClickListener {
    override fun onLinkClicked(url: String) {
        adapter.owner.context?.let { ctx ->
            PhoneWebViewActivity.start(ctx, "https://policy.example/privacy_policy.html")
        }
    }

}
