/*
 * Interprets gestures on the camera preview against the state held by AbsCameraXFragment. Scrolls
 * move the shared level, redraw the focus rectangle and send the level to evEmitter. Taps start an
 * autofocus at the touched point that cancels itself after three seconds, and further taps are
 * blocked until that action finishes.
 */
package app.camera.capture

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraUiEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * [GestureDetector.SimpleOnGestureListener] for the camera preview:
 * flings are forwarded to the view model, scrolls change the level
 * and taps start focus and metering at the touched point
 */
class PreviewGestureListener(private val fragment: AbsCameraXFragment) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        // Setting value replaces any earlier undelivered event, so inactive observers see only the
        // latest fling.
        fragment.viewModel.uiEventLiveData.value = CameraUiEvent.FlingGestureEvent(e1, e2, velocityX, velocityY)
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        // The level moves only while a focus rectangle is shown.
        if (fragment.isFocusRectShown) {
            val distance = fragment.toPercentOfView(distanceX, distanceY)
            fragment.zoomLevel += distance
            // Clamps the level to 0 to 100: level 95 plus a 10 percent scroll gives 105, which is
            // stored as 100.
            fragment.zoomLevel = minOf(100f, fragment.zoomLevel)
            fragment.zoomLevel = maxOf(0f, fragment.zoomLevel)
            fragment.drawFocusRect(fragment.focusImageView, fragment.focusX, fragment.focusY, fragment.zoomLevel, false)
            // send is a suspending call, so it runs in a coroutine on the fragment's lifecycle
            // scope.
            fragment.lifecycleScope.launch {
                fragment.evEmitter.send(fragment.zoomLevel.toInt())
            }
            fragment.dismissFocusRect(fragment.focusImageView)
        }
        // Always consumes the scroll, even when no focus rectangle is shown.
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (fragment.isReady() && fragment.tapEnabled) {
            // Clearing tapEnabled ignores further taps until the focus action's listener below
            // sets it back.
            fragment.tapEnabled = false
            val factory = (fragment.getPreviewView() as PreviewView).meteringPointFactory
            // A null event places the point at the view's top-left corner.
            val meteringPoint = factory.createPoint(e?.x ?: 0f, e?.y ?: 0f)

            val action = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF).apply {
                setAutoCancelDuration(3, TimeUnit.SECONDS)
            }

            val options = action.build()

            fragment.cameraControl?.startFocusAndMetering(options)?.let {
                // When the focus future completes, whether it succeeds or fails, taps are
                // re-enabled and the rectangle is dismissed on the fragment's executor.
                it.addListener(Runnable {
                    fragment.tapEnabled = true
                    fragment.dismissFocusRect(fragment.focusImageView)
                }, fragment.executor)
            }

            fragment.focusX = e?.x ?: 0f
            fragment.focusY = e?.y ?: 0f
            fragment.drawFocusRect(fragment.focusImageView, fragment.focusX, fragment.focusY, fragment.zoomLevel, true)
            return true
        }
        return false
    }
}
