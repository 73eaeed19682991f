/*
 * Glide listener that shows a loaded bitmap in the activity's snapshot view and fades it in. It
 * calls onImageShown once the image is set and onFinished when the fade ends. A failed load calls
 * onFinished at once, so the caller gets a finish signal on both paths. Both callbacks return
 * true, which tells Glide the result is handled and it should not set the target itself.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.NoOpTouchListener

/**
 * Fade-in length, shared with SnapshotFadeInCoroutine.
 */
const val SNAPSHOT_ANIMATION_DURATION_MILLIS = 150L

class SnapshotImageLoadListener(
    val activity: MainCameraActivity,
    val onFinished: () -> Unit,
    val onImageShown: () -> Unit,
) : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean,
    ): Boolean {
        onFinished()
        return true
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        // resource is non-null by type, so this block always runs.
        resource?.let { bitmap ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.binding.snapshot.run {
                    rotationY = 0f
                    setOnTouchListener(NoOpTouchListener.PASSIVE_ALT)
                    setImageBitmap(bitmap)
                    alpha = 0f
                    visibility = View.VISIBLE
                }
                onImageShown()

                ObjectAnimator
                    .ofFloat(
                        activity.binding.snapshot,
                        "alpha",
                        0f,
                        1f
                    )
                    .apply {
                        duration = SNAPSHOT_ANIMATION_DURATION_MILLIS
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) = Unit
                            override fun onAnimationCancel(animation: Animator?) = Unit
                            override fun onAnimationStart(animation: Animator?) = Unit
                            override fun onAnimationEnd(animation: Animator?) = onFinished()
                        })
                    }
                    .start()
            }
        }
        return true
    }

}
