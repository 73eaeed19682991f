/*
 * Rebuilds the camera preview surface. It sizes the container to the current config's ratio and
 * replaces the container's children with one new GLSurfaceView. It then hands the view to the
 * optional callback and only afterwards stores it on the fragment.
 */
package app.camera.capture

import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class CameraViewSetupJob(private val fragment: GpuVideoRecorderFragment, private val onGlViewCreated: ((GLSurfaceView) -> Unit)?) {
    operator fun invoke() {
        fragment.applyAspectRatio(fragment.binding.root, fragment.binding.glViewContainer.id, fragment.getCurrentConfig().ratio)

        val container = fragment.binding.glViewContainer
        container.removeAllViews()

        val view = GLSurfaceView(container.context.applicationContext)
        val touchListener = TouchListener(container, this)

        view.setOnTouchListener(touchListener)
        container.addView(view)
        onGlViewCreated?.invoke(view)

        fragment.glView = view
    }

    private class TouchListener(container: FrameLayout, private val job: CameraViewSetupJob) : View.OnTouchListener {
        override fun onTouch(layout: View, event: MotionEvent): Boolean {
            job.fragment.gestureDetector.onTouchEvent(event)
            // Returning true consumes every touch, so the gesture detector keeps receiving the
            // rest of each gesture.
            return true
        }
    }
}
