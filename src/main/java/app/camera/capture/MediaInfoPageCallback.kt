/*
 * Keeps the gallery's page holders and title in step with pager movement. While a swipe drags or
 * settles, each visible neighbour shows its still preview and its video surface is hidden. Once
 * the pager goes idle, the current holder is handed to the fragment. On each selection it restores
 * the controls and background, then fills the title with the capture date and time read from video
 * metadata or photo EXIF, falling back to a fixed string.
 */
package app.camera.capture

import android.graphics.drawable.TransitionDrawable
import android.media.MediaMetadataRetriever
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_DRAGGING
import androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE
import androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_SETTLING
import app.ui.binding.GalleryBinding
import com.galmelor.memorycamera.R

class MediaInfoPageCallback(
    private val binding: GalleryBinding,
    private val fragment: GalleryFragment,
) : OnPageChangeCallback() {

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            SCROLL_STATE_DRAGGING,
            SCROLL_STATE_SETTLING -> {
                // Until the adapter is attached no layout manager is stored, so nothing is done.
                fragment.layoutManager ?: return
                fragment.layoutManager!!.let { manager ->
                    val firstIdx = manager.findFirstVisibleItemPosition()
                    val lastIdx = manager.findLastVisibleItemPosition()
                    // Only laid-out positions are covered, and the current page is skipped so its
                    // content stays as it is.
                    for (idx in firstIdx..lastIdx) {
                        if (binding.viewPager.currentItem == idx) continue
                        (fragment.findHolder(idx) as? PageViewHolder)?.let {
                            it.preview().isInvisible = false
                            (it as? VideoViewHolder)?.textureView?.alpha = 0f
                        }
                    }
                }
            }
            SCROLL_STATE_IDLE -> {
                (fragment.findHolder(fragment.binding.viewPager.currentItem) as? PageViewHolder)
                    ?.let { fragment.onHolderAttached(it) }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        fragment.isSettling = false
        fragment.isAnimating = false
        fragment.controlsHidden = false
        fragment.controlViews.forEach { it.isVisible = true }
        (fragment.binding.container.background as TransitionDrawable).resetTransition()
        // For a position past the end of the list, the title keeps its previous text.
        if (position >= fragment.pages.size) return
        val uri = fragment.pages[position].toUri()
        if (fragment.isVideoUri(uri)) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(fragment.requireContext(), uri)
                val t = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)?.ifEmpty { null }
                if (t != null) {
                    // Everything after the first dot in the metadata date is dropped before
                    // splitTitle separates date and time.
                    val stamp = t.split(".")[0]
                    val (date, time) = fragment.splitTitle(stamp)
                    fragment.binding.titleText.text = date
                    fragment.binding.titleText.isVisible = true
                    fragment.binding.titleSubtext.text = time
                    fragment.binding.titleSubtext.isVisible = true
                } else {
                    // With no date in the metadata, the title shows the current-date-time string
                    // and the subtitle is hidden. The same happens when reading fails.
                    fragment.binding.titleText.text = fragment.getString(R.string.current_datetime)
                    fragment.binding.titleSubtext.isGone = true
                }
            } catch (e: Exception) {
                fragment.binding.titleText.text = fragment.getString(R.string.current_datetime)
                fragment.binding.titleSubtext.isGone = true
            } finally {
                retriever.release()
            }
        } else {
            try {
                val stream = fragment.requireActivity().contentResolver.openInputStream(uri)
                val t = stream?.let {
                    val exif = ExifInterface(stream)
                    // A missing or empty tag counts as no date.
                    val t = exif.getAttribute(ExifInterface.TAG_DATETIME).orEmpty().ifEmpty { null }
                    stream.close()
                    t
                }
                if (t != null) {
                    // EXIF DateTime holds a colon-separated date and a time, split by a space, and
                    // the date's colons become slashes for the title. A value without a space
                    // throws here and is handled like a read failure.
                    val (date, time) = t.split(" ")
                    fragment.binding.titleText.text = date.replace(":", "/")
                    fragment.binding.titleText.isVisible = true
                    fragment.binding.titleSubtext.text = time
                    fragment.binding.titleSubtext.isVisible = true
                } else {
                    fragment.binding.titleText.text = fragment.getString(R.string.current_datetime)
                    fragment.binding.titleSubtext.isGone = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fragment.binding.titleText.text = fragment.getString(R.string.current_datetime)
                fragment.binding.titleSubtext.isGone = true
            }
        }
    }

}
