/*
 * Events sent to the camera UI: countdowns, record-state changes, elapsed-time ticks, permission
 * requests, camera-ready notices and fling gestures, each a data class matched exhaustively.
 */
package app.camera.event

import android.view.MotionEvent
import app.camera.config.RecordState

//Camera Ui event
sealed class CameraUiEvent {
    data class ShortVideoRecordTimeChangedEvent(val elapsedSeconds: Int) : CameraUiEvent()

    /**
     * Both MotionEvents are nullable, so handlers must cope with a missing start or end event.
     */
    data class FlingGestureEvent(
        val firstEvent: MotionEvent?,
        val secondEvent: MotionEvent?,
        val velocityX: Float,
        val velocityY: Float,
    ) : CameraUiEvent()

    /**
     * Animation is on by default unless a sender passes false.
     */
    data class CountDownEvent(val countDown: Int, val animate: Boolean = true) : CameraUiEvent()

    data class VideoRecordEvent(val state: RecordState) : CameraUiEvent()

    data class CameraReadyEvent(val cameraReadyState: Int, val targetResolution: Int) : CameraUiEvent()

    data class RequestPermissionEvent(val permissions: List<String>) : CameraUiEvent()

    data class VideoRecordTimeChangedEvent(val elapsedMillis: Long) : CameraUiEvent()
}
