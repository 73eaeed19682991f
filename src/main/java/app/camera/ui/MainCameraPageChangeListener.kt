/*
 * When a pager page is selected, marks that position as selected in the tab list's adapter and
 * redraws the list. If the position is a capture mode and differs from the pager's current item,
 * the current fragment's focus rectangle is cancelled. The fragment is then asked for a preview
 * bitmap, handled by a BitmapPreviewHandler for the new position. Nothing beyond the tab refresh
 * happens when there is no fragment or it is not ready.
 */
package app.camera.ui

import androidx.viewpager2.widget.ViewPager2
import com.galmelor.memorycamera.activity.MainCameraActivity
import app.gallery.PhotoAdapter

/**
 * Page change callback of the main camera screen.
 */
class MainCameraPageChangeListener(
    private val activity: MainCameraActivity
): ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        with (activity) {
            (binding.tabLayout.adapter as PhotoAdapter).selectedPosition = position
            binding.tabLayout.adapter?.notifyDataSetChanged()
            val captureModeCount = captureModes.size
            if (position in 0 until captureModeCount && position != binding.viewPager.currentItem) {
                (currentFragment)?.let {
                    if (!it.isReady()) {
                        return@let
                    }
                    val focusOverlayFragment = it
                    with (focusOverlayFragment) {
                        cancelFocusRect()
                        takePreviewBitmap(BitmapPreviewHandler(this@MainCameraPageChangeListener.activity, position))
                    }
                }
            }
        }
    }
}
