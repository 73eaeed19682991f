/*
 * Toggles the gallery's controls on a photo tap. The hidden flag flips and every control view
 * becomes VISIBLE or GONE to match. The container background then fades over 400 ms.
 */
package app.camera.capture

import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import com.github.chrisbanes.photoview.OnPhotoTapListener

class SlideListener(private val adapter: MediaAdapter, item: MediaItem, position: Int) : OnPhotoTapListener {
    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        with (adapter.owner) {
            controlsHidden = !controlsHidden

            controlViews.forEach {
                it.visibility = adapter.owner.takeIf { f -> f.controlsHidden == false }?.let { View.VISIBLE } ?: View.GONE
            }
        }.also {

            adapter.owner.takeIf { f -> f.controlsHidden }?.let {
                val drawable = it.binding.container.background
                // The background must be a TransitionDrawable or this cast throws. startTransition
                // runs when hiding and reverseTransition runs when showing.
                drawable as TransitionDrawable
                drawable.startTransition(400)
            } ?: run {
                val drawable = adapter.owner.binding.container.background
                drawable as TransitionDrawable
                drawable.reverseTransition(400)
            }
        }
    }
}
