/*
 * Posts recording progress once a second as a percentage of the time limit, advancing recordTime
 * on each tick. Once progress passes 100, it starts TimerCancelJob.
 */
package app.camera.capture

import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraUiEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecordingTimerJob(private val recorder: TimerVideoFragment) {

    suspend fun run() {
        recorder.viewModel.uiEventLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-1))
        while (true) {
            val progress = (recorder.recordTime * 100f / recorder.recordTimeLimit).toInt()
            // With a limit of 15, recordTime 15 posts 100, and 16 gives 106, which ends the loop.
            if (progress > 100) {
                break
            }
            recorder.viewModel.uiEventLiveData.postValue(
                CameraUiEvent.ShortVideoRecordTimeChangedEvent(progress)
            )
            recorder.recordTime++
            delay(1000)
        }

        recorder.lifecycleScope.launch {
            TimerCancelJob(recorder).run()
        }

    }
}
