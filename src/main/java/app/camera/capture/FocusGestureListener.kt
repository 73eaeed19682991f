/*
 * Turns gestures on the recorder preview into focus actions. A tap stores the point on the
 * fragment, resets the focus size to 50, passes both to the recorder's handler and shows the focus
 * rectangle. A scroll resizes that rectangle while it is shown and sends the size through the
 * progress channel. A fling is forwarded to the view model. Scrolls redraw at the point the last
 * tap stored.
 */
package app.camera.capture

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraUiEvent
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

class FocusGestureListener(private val fragment: GpuVideoRecorderFragment) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (fragment.isReady()) {
            // A null event falls back to the point 0,0.
            val x = e?.x ?: 0f
            val y = e?.y ?: 0f

            fragment.focusX = x
            fragment.focusY = y

            fragment.recorder?.let {
                fragment.focusSize = 50f
                // Scales the fixed size 50 into the handler's range. With progressScale 0.8 and
                // progressOffset 10, arg1 of message 6 is 50*0.8 = 40, plus 10, which gives 50.
                val percentages = (50f * fragment.progressScale).toInt() + fragment.progressOffset
                it.handler?.let { handler ->
                    handler.sendMessage(handler.obtainMessage(6, percentages, 0))
                }

                // The container's size and the touch point are all set on the handler before
                // message 3 is sent.
                val width = fragment.binding.glViewContainer.width
                val height = fragment.binding.glViewContainer.height
                it.handler?.apply {
                    viewWidth = width
                    viewHeight = height
                    touchX = x
                    touchY = y
                    sendMessage(obtainMessage(3))
                }
            }

            with(fragment) {
                drawFocusRect(fragment.binding.focusRect,
                    fragment.focusX,
                    fragment.focusY,
                    fragment.focusSize,
                    true
                )
            }
            with(fragment) {
                dismissFocusRect(fragment.binding.focusRect)
            }

            return true
        }
        // Taps that arrive before the fragment is ready are ignored and left unconsumed.
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Scrolls resize the rectangle only while it is shown, but true is returned either way, so
        // every scroll is consumed.
        if (fragment.isFocusRectShown) {
            fragment.focusSize += fragment.toPercentOfView(distanceX, distanceY)
            // The size is clamped to 0..100. A size of 95 with a delta of 10 becomes 105, then
            // 100.
            fragment.focusSize = min(100f, fragment.focusSize)
            fragment.focusSize = max(0f, fragment.focusSize)

            with(fragment) {
                drawFocusRect(fragment.binding.focusRect,
                    fragment.focusX,
                    fragment.focusY,
                    fragment.focusSize,
                    false
                )
            }

            // send suspends, so it runs in a coroutine. Only the truncated integer is sent.
            fragment.lifecycleScope.launch {
                fragment.progressChannel.send(fragment.focusSize.toInt())
            }

            with(fragment) {
                dismissFocusRect(fragment.binding.focusRect)
            }
        }
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        fragment.viewModel.uiEventLiveData.postValue(CameraUiEvent.FlingGestureEvent(e1, e2, velocityX, velocityY))
        // Posting the event does not consume the fling, because the result comes from the default
        // listener.
        return super.onFling(e1, e2, velocityX, velocityY)
    }
}
