/*
 * Shows the photo gallery screen, runs gallery setup on an IO coroutine, and counts gallery
 * launches in AppPreference to decide whether to offer the rating dialog. The rating dialog is
 * skipped once the user has rated, when remote config disables reviews, or on launches whose count
 * is not a perfect square.
 */
package com.galmelor.memorycamera.activity

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ui.binding.FrameBinding
import app.camera.preference.AppPreference
import app.onboarding.RatingFragment
import app.camera.ui.initGalleryCoroutine
import app.camera.ui.ResultListener
import remote.config.PopupConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoGalleryActivity : AppCompatActivity(), ResultListener {

    private val binding by lazy { FrameBinding.inflate(LayoutInflater.from(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Setup runs off the main thread, so the layout is set before it finishes.
        lifecycleScope.launch(Dispatchers.IO) {
            initGalleryCoroutine(this@PhotoGalleryActivity)
        }
        // The count goes up before the check, so the first launch is 1, which is 1*1 and
        // qualifies; later offers come at 4, 9, 16 and so on, and none after 10000.
        ++AppPreference.galleryLaunchCount
        // Offer the rating dialog on square-numbered launches, fewer than three times a day
        if (!AppPreference.hasRating) {
            if (PopupConfig.isReviewEnabled() &&
                    AppPreference.galleryLaunchCount in (1..100).map { it * it }) {
                // Each history entry is read as a millisecond timestamp, and only those falling on
                // today are counted.
                if (RatingFragment.loadHistory().histories.filter { DateUtils.isToday(it.toLong()) }.size < 3) {
                    val fragment = RatingFragment()
                    fragment.show(supportFragmentManager, "RatingDialog")
                }
            }
        }
    }

    /**
     * Results delivered to this listener are ignored.
     */
    override fun onResult(targetUriStr: String, picsUriList: List<String>) {}
}
