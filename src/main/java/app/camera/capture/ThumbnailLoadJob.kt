/*
 * Loads the first frame of the video at the given position into an image view. The path comes from
 * the gallery owner's list and is decoded with MediaMetadataRetriever. The frame is then shown
 * through Glide on the main thread.
 */
package app.camera.capture

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThumbnailLoadJob(private val imageView: ImageView, private val adapter: app.camera.capture.MediaAdapter, private val position: Int, private val item: MediaItem) {
    suspend fun invoke() {
        val paths = adapter.owner.getMediaPaths()

        // Nothing happens when the position is past the end of the path list.
        paths.takeIf { it.size > position }?.let { items ->
            val retriever = MediaMetadataRetriever()
            val thumbnail = try {
                retriever.apply {
                    val context = adapter.owner.requireContext()
                    setDataSource(context, Uri.parse(items[position]))
                }.getFrameAtTime(0L)
            } catch (throwable: Throwable) {
                Log.w("GalleryDetailFragment", "failed to retrieve first frame of video! $throwable")
                null
            } finally {
                // The retriever is released on success and failure alike, and a failed decode
                // leaves thumbnail null.
                retriever.release()
            }

            withContext(Dispatchers.Main) { Glide.with(item.view).asBitmap().load(thumbnail).into(imageView) }
        }
    }

}
