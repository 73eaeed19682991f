/*
 * One-shot listener: after the next layout pass it unregisters itself and passes the holder for
 * the pager's current page, if one exists, to onHolderAttached.
 */
package app.camera.capture

import android.view.ViewTreeObserver
import androidx.viewpager2.widget.ViewPager2

class InitialBindListener(
    private val pager: ViewPager2,
    private val fragment: GalleryFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        pager.viewTreeObserver.removeOnGlobalLayoutListener(this)
        (fragment.findHolder(fragment.binding.viewPager.currentItem) as? PageViewHolder)
            ?.let { fragment.onHolderAttached(it) }
    }

}
