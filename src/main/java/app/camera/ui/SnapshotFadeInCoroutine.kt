/*
 * Puts a given bitmap into the snapshot view and fades it in over
 * SNAPSHOT_ANIMATION_DURATION_MILLIS (150 ms). When the fade ends, it calls owner.onFinished. The
 * view is reached through owner.activity, so the owner supplies both the target and the completion
 * callback. Unlike SnapshotImageLoadListener, it runs on the calling thread and has no
 * onImageShown step.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.View
import unnamed.NoOpTouchListener

class SnapshotFadeInCoroutine constructor(
    private val bitmap: Bitmap,
    private val owner: SnapshotFadeInListener
) {
    operator fun invoke() {
        owner.activity.binding.snapshot.run {
            rotationY = 0f
            setOnTouchListener(NoOpTouchListener.PASSIVE_ALT)
            setImageBitmap(bitmap)
            // Alpha is zeroed before the view becomes visible, so the image never flashes opaque
            // ahead of the fade.
            alpha = 0f
            visibility = View.VISIBLE
        }

        ObjectAnimator
            .ofFloat(
                owner.activity.binding.snapshot,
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
                    override fun onAnimationEnd(animation: Animator?) = owner.onFinished()
                })
            }
            .start()
    }
}
