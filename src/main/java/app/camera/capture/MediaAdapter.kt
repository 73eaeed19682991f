/*
 * Supplies the gallery pager's pages from the owner fragment's list of URI strings and picks a
 * video or photo layout for each entry. Video pages show a white placeholder that cross-fades into
 * a frame decoded off the main thread. Photo pages load through Glide. The adapter shares state
 * with the owner: the page list, a cache of video flags, the layout manager and the active video
 * playback, which is torn down when its page's view is recycled.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GalleryBinding
import app.ui.binding.PhotoBinding
import app.ui.binding.TextureProgressBinding
import com.bumptech.glide.Glide
import com.galmelor.memorycamera.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaAdapter(
    binding: GalleryBinding,
    val owner: GalleryFragment
) : RecyclerView.Adapter<PageViewHolder>() {

    override fun getItemCount(): Int {
        return owner.pages.size
    }

    /**
     * An out-of-range position gets type 0, which onCreateViewHolder handles as a photo page.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= owner.pages.size) {
            return 0
        }
        val str = owner.pages[position]
        val uri = str.toUri()
        // The video check runs once per URI string and is cached in videoFlags, so later binds
        // skip it.
        if (str !in owner.videoFlags) {
            owner.videoFlags[str] = owner.isVideoUri(uri)
        }
        // 1 = video page, 2 = photo page
        return if (owner.videoFlags[str] == true) {
            1
        } else {
            2
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The layout manager is stored on the owner so the page-change callback can look up the
        // visible positions.
        owner.layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // If no holder is laid out at position 0 yet, nothing happens here.
        val pageViewHolder = recyclerView
            .findViewHolderForLayoutPosition(0) as? PageViewHolder
        if (pageViewHolder != null) {
            owner.onHolderAttached(pageViewHolder)
        }
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        if (position < owner.pages.size) {
            val str = owner.pages[position]
            // The holder keeps its URI so onViewRecycled can match it against the active playback.
            holder.uri = str.toUri()
        }
        if (holder is VideoViewHolder) {
            val imageView = holder.preview()
            // The white placeholder is what the check below looks for. While it is still set, the
            // decoded frame fades in over 300 ms. If another drawable has replaced it in the
            // meantime, the frame is set at full opacity instead.
            imageView.setImageDrawable(ColorDrawable(Color.WHITE))
            imageView.isInvisible = false
            // A decode still running for this holder's previous page must not set its frame here.
            holder.frameJob?.cancel()
            holder.frameJob = owner.lifecycleScope.launch(Dispatchers.Main) {
                val uri = owner.pages[position].toUri()
                val retriever = MediaMetadataRetriever()
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        retriever.setDataSource(owner.requireContext(), uri)
                        // The frame index is half the reported frame count, so 120 frames gives
                        // frame 60; with no count it falls back to frame 0. Any failure yields a
                        // null bitmap, and the retriever is released either way.
                        retriever.getFrameAtIndex(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
                                ?.toInt()?.let { it / 2 } ?: 0,
                            MediaMetadataRetriever.BitmapParams().also {
                                it.preferredConfig = Bitmap.Config.ARGB_8888
                            }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    } finally {
                        retriever.release()
                    }
                }
                val drawable = bitmap?.let {
                    BitmapDrawable(owner.requireContext().resources, it).apply {
                        alpha = 0
                    }
                } ?: return@launch
                if (imageView.drawable is ColorDrawable) {
                    val transitionDrawable = arrayOf(imageView.drawable, drawable)
                    imageView.setImageDrawable(TransitionDrawable(transitionDrawable))
                    val td = imageView.drawable as TransitionDrawable
                    td.isCrossFadeEnabled = true
                    td.startTransition(300)
                } else {
                    imageView.setImageDrawable(drawable.apply { alpha = 255 })
                }
            }
        } else if (holder is PhotoViewHolder && position < owner.pages.size) {
            val glideBuilder = Glide.with(holder.itemView).asDrawable()
            val glideRequest = glideBuilder.load(owner.pages[position])
            glideRequest.into(holder.photoView)
            // A tap hides the controls and darkens the background, and the next tap undoes it.
            holder.photoView.setOnPhotoTapListener(SlideListener(this, holder, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // Type 1 gets the video layout. Both type 2 and the out-of-range type 0 get the photo
        // layout.
        return if (viewType == 1) {
            val inflatedView =
                LayoutInflater.from(owner.requireContext()).inflate(
                    R.layout.fragment_gallery_video, parent, false
                )
            VideoViewHolder(
                TextureProgressBinding.bind(inflatedView)
            )
        } else {
            val inflatedView =
                LayoutInflater.from(owner.requireContext()).inflate(
                    R.layout.fragment_gallery_photo, parent, false
                )
            PhotoViewHolder(
                PhotoBinding.bind(inflatedView)
            )
        }
    }

    override fun onViewRecycled(holder: PageViewHolder) {
        val uri = holder.uri ?: return
        // Only the holder whose URI matches the playing video stops playback. The animators are
        // cancelled before the player is released, and the owner's reference is cleared so nothing
        // reuses the released player.
        if (uri != owner.videoPlayback?.uri) return
        owner.videoPlayback?.apply {
            stop()
            fadeInAnimator?.cancel()
            fadeOutAnimator?.cancel()
            player.release()
        }
        owner.videoPlayback = null
    }
}
