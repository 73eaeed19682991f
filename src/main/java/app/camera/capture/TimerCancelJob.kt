package app.camera.capture

/**
 * Ends a short video whose time is up, through the recorder's own stop.
 */
class TimerCancelJob(private val recorder: TimerVideoFragment) {

    fun run() {
        recorder.stopRecordingIfActive()
    }
}
