/*
 * Fades the snapshot view from opaque to transparent over 200 ms. It then hides the view and
 * removes activity.keyGuardView from the root layout. The same cleanup runs on cancel as on end,
 * so an interrupted fade still leaves both gone. invoke doesn't suspend; it only starts the
 * animator, so it must be called on the main thread.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.galmelor.memorycamera.activity.MainCameraActivity

class PhaseInAnimationCoroutine constructor(private val activity: MainCameraActivity) {
    operator fun invoke() {
        ObjectAnimator
            .ofFloat(activity.binding.snapshot, "alpha", 1f, 0f)
            .apply {
                duration = 200L
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) = Unit
                    override fun onAnimationStart(animation: Animator) = Unit
                    // A cancel is followed by onAnimationEnd, so this cleanup can run twice.
                    override fun onAnimationCancel(animation: Animator) {
                        activity.binding.run {
                            snapshot.visibility = View.GONE
                            root.removeView(activity.keyGuardView)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        activity.binding.run {
                            snapshot.visibility = View.GONE
                            root.removeView(activity.keyGuardView)
                        }
                    }
                })
            }
            .start()
    }
}

/**
 * Fades the snapshot out and lifts the key guard once the new mode's camera is ready.
 */
fun phaseInAnimation(activity: MainCameraActivity) = PhaseInAnimationCoroutine(activity)()
