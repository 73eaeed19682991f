/*
 * Closed set of camera setting events, each a data class carrying one value (zoom, timer, flash,
 * ratio, resolution, frame rate), so `when` can match them exhaustively.
 */
package app.camera.event

sealed class CameraEvent {

    data class ShortVideoLengthEvent(val time: Int) : CameraEvent()

    data class ZoomChangedEvent(val zoom: Float) : CameraEvent()

    data class TimerClickEvent(val timer: Int) : CameraEvent()

    data class FlashClickEvent(val flashMode: Int) : CameraEvent()

    data class RatioClickEvent(val ratioMode: Int) : CameraEvent()

    data class VideoResolutionEvent(val resolution: Int) : CameraEvent()

    data class FrameRateEvent(val value: Int = 0) : CameraEvent() {
        /**
         * Compares only value, the same as the generated equals, and the generated hashCode also
         * uses only value, so the two stay consistent.
         */
        override fun equals(other: Any?) = this === other || other is FrameRateEvent && this.value == other.value
    }

    data class CameraSwitchEvent(val obj: Any? = null) : CameraEvent()
}
