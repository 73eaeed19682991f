package app.camera.capture

import android.view.TextureView
import android.widget.ImageView
import app.ui.binding.TextureProgressBinding
import kotlinx.coroutines.Job

/**
 * A video page: the player draws into the texture view, over a still frame in the image view.
 */
class VideoViewHolder(val binding: TextureProgressBinding) : PageViewHolder(binding.root) {
    val textureView: TextureView = binding.textureView
    var frameJob: Job? = null

    override fun preview(): ImageView = binding.imageView
}
