package app.camera.capture

import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import c.h.a.a.e

class SlideListener(private val android: app.camera.capture.MediaAdapter, item: MediaItem, position: Int) : e {
    override fun a(view: ImageView, x: Float, y: Float) {
        with (android.fragment) {
            // Each tap flips the hidden state; controls are visible only while not hidden.
            controlsHidden = !controlsHidden

            controlViews.forEach {
                it.visibility = android.fragment.takeIf { f -> f.controlsHidden == false }?.let { View.VISIBLE } ?: View.GONE
            }
        }.also {

            android.fragment.takeIf { f -> f.controlsHidden }?.let {
                val drawable = it.binding.container.background
                // The container background must be a TransitionDrawable, otherwise this cast
                // throws.
                drawable as TransitionDrawable
                // Hiding plays the 400 ms transition forward; showing reverses it.
                drawable.startTransition(400)
            } ?: run {
                val drawable = android.fragment.binding.container.background
                drawable as TransitionDrawable
                drawable.reverseTransition(400)
            }
        }
    }
}
