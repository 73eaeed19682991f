package app.camera.event

import android.view.MotionEvent
import app.camera.config.RecordState

//Camera Ui event
sealed class CameraUiEvent {
    data class ShortVideoRecordTimeChangedEvent(val value: Int) : CameraUiEvent()

    /**
     * Both MotionEvents may be null. Equality also compares them and both velocities.
     */
    data class FlingGestureEvent(
        val e1: MotionEvent?,
        val e2: MotionEvent?,
        val velocityX: Float,
        val velocityY: Float,
    ) : CameraUiEvent()

    data class CountDownEvent(val value: Int, val anim: Boolean = true) : CameraUiEvent()

    data class VideoRecordEvent(val value: RecordState) : CameraUiEvent()

    data class CameraReadyEvent(val type: Int, val quality: Int) : CameraUiEvent()

    data class RequestPermissionEvent(val permissions: List<String>) : CameraUiEvent()

    /**
     * Unlike the Int short-video record time, this one is a Long.
     */
    data class VideoRecordTimeChangedEvent(val value: Long) : CameraUiEvent()
}
