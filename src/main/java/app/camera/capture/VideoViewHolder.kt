package app.camera.capture

import android.view.TextureView
import android.widget.ImageView
import app.ui.binding.TextureProgressBinding

/**
 * A video page: the player draws into the texture view, over a still frame in the image view.
 */
class VideoViewHolder(val binding: TextureProgressBinding) : PageViewHolder(binding.root) {
    val textureView: TextureView = binding.textureView

    override fun preview(): ImageView = binding.imageView
}
