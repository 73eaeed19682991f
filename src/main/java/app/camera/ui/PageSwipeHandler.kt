package app.camera.ui

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.camera.capture.FocusOverlayFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.galmelor.memorycamera.activity.MainCameraActivity
import unnamed.PagerPageSwitcher

/**
 * Receives the preview bitmap of the current mode after a fling, shows it as the snapshot and
 * then moves the pager one page in the fling's direction.
 */
class PageSwipeHandler(
    @JvmField val pager: ViewPager2,
    private val activity: MainCameraActivity,
    private val type: FlingType,
) : (FocusOverlayFragment, Bitmap?) -> Unit {
    override fun invoke(fragment: FocusOverlayFragment, bitmap: Bitmap?) {
        val mode = if (type == FlingType.FLING_TYPE_LEFT) 0 else 1
        // There is no page beyond the first or the last mode.
        if (pager.currentItem + (if (mode == 0) 1 else -1) !in activity.captureModes.indices) {
            return
        }
        val switcher = PagerPageSwitcher(mode, this)
        showSnapshot(activity, bitmap, SnapshotImageLoadListener(activity, { switcher.invoke() }, UnitResultLambda.instance))
    }
}

/**
 * Blocks touches with the key guard and fades the snapshot in; the listener's onFinished then
 * changes the mode. The key guard and the snapshot go when the next camera is ready
 * (phaseInAnimation). Without a bitmap the mode changes at once.
 */
fun showSnapshot(activity: MainCameraActivity, bitmap: Bitmap?, listener: RequestListener<Bitmap>) {
    if (activity.keyGuardView.parent == null) {
        activity.binding.root.addView(activity.keyGuardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    Glide.with(activity).asBitmap().load(bitmap).listener(listener).submit()
}
