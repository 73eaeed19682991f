package app.camera.capture

import android.widget.ImageView
import app.ui.binding.PhotoBinding
import com.github.chrisbanes.photoview.PhotoView

/**
 * A photo page: the photo itself is its preview.
 */
class PhotoViewHolder(val binding: PhotoBinding) : PageViewHolder(binding.root) {
    val photoView: PhotoView = binding.photoView

    override fun preview(): ImageView = photoView
}
