package app.camera.ui

import android.graphics.Bitmap
import app.camera.capture.FocusOverlayFragment
import com.galmelor.memorycamera.activity.MainCameraActivity

/**
 * Receives the preview bitmap of the current mode after a tab change, shows it as the snapshot and
 * then moves the mode pager to the selected tab's position.
 */
class BitmapPreviewHandler(
    private val activity: MainCameraActivity,
    private val position: Int,
) : (FocusOverlayFragment, Bitmap?) -> Unit {
    override fun invoke(fragment: FocusOverlayFragment, bitmap: Bitmap?) {
        showSnapshot(activity, bitmap, SnapshotFadeInListener(activity) {
            activity.binding.viewPager.setCurrentItem(position, false)
        })
    }
}
