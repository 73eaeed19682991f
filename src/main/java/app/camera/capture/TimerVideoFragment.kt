/*
 * Records short videos with CameraX, and bindListener toggles between starting and stopping
 * depending on whether recordTime is 0. Starting checks permissions, launches RecordingTimerJob on
 * Dispatchers.Default, binds videoCapture to the lifecycle, sets its target rotation, and records
 * with audio into viewModel.videoPath. The Finalize event scans the file, posts its Uri and
 * unbinds. Stopping stops the recording, cancels the timer, resets recordTime and posts UI events.
 * onPause and stopRecordingIfActive call bindListener again while timerJob is set.
 */
package app.camera.capture

import android.content.pm.PackageManager
import android.view.Surface
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.config.CameraSettings
import app.camera.event.CameraEvent
import app.camera.event.CameraUiEvent
import app.camera.preference.AppPreference
import app.camera.config.RecordState
import app.camera.mode.CaptureMode
import com.galmelor.memorycamera.activity.MainCameraActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Short-video mode. A RecordingTimerJob counts recorded seconds as progress and stops the capture
 * once the count passes recordTimeLimit.
 */
class TimerVideoFragment : VideoCameraFragment() {

    /**
     * Non-null from the start branch until the stop branch clears it; onPause and
     * stopRecordingIfActive test it.
     */
    private var timerJob: Job? = null
    /**
     * Read from AppPreference when the fragment is constructed, then replaced on each
     * ShortVideoLengthEvent.
     */
    var recordTimeLimit: Int = AppPreference.cameraTimerShortVideo
    /**
     * 0 sends bindListener down the start branch and any other value down the stop branch; the
     * stop branch resets it to 0.
     */
    var recordTime = 0

    override fun getCaptureMode() = CaptureMode.short_video
    override fun getFlags() = 246

    override fun bindListener() {
        val missingPermissions =
                requiredPermissions.filter { permission ->
                    ContextCompat.checkSelfPermission(requireContext(),
                    permission) != PackageManager.PERMISSION_GRANTED
                }
        // The UI is asked for the full requiredPermissions list, not only the missing ones, and
        // nothing starts.
        if( missingPermissions.isNotEmpty()) {
            viewModel.uiEventLiveData.postValue(CameraUiEvent.RequestPermissionEvent(requiredPermissions))
        } else if(recordTime == 0) { // start
            // Assigning value directly is only allowed on the main thread, unlike the postValue
            // calls.
            viewModel.uiEventLiveData.value = CameraUiEvent.VideoRecordEvent(RecordState.RECORDING)
            // This runs off the main thread, hence postValue. The job posts the progress ring's
            // percent each second and stops the recording once the limit has passed.
            timerJob = lifecycleScope.launch(Dispatchers.Default) {
                RecordingTimerJob(this@TimerVideoFragment).run()
            }
            val cameraProvider =
                ProcessCameraProvider.getInstance(requireContext()).get()
            cameraProvider.bindToLifecycle(this, CameraSettings.defaultCamera, videoCapture)
            val file = File(viewModel.videoPath)
            val outputFileOptions =
                    FileOutputOptions
                            .Builder(file)
                            .build()
            videoCapture?.apply {
                // -90 is mapped like 270 degrees; any other value, such as 270, falls back to
                // ROTATION_0.
                setTargetRotation(when (rotation) {
                    90 -> Surface.ROTATION_90
                    -90 -> Surface.ROTATION_270
                    180 -> Surface.ROTATION_180
                    else -> Surface.ROTATION_0
                })
            }
            // Stays null without recording when videoCapture is null. Events arrive on the main
            // executor, and both Finalize cases unbind videoCapture.
            recording = videoCapture?.output?.prepareRecording(requireContext(), outputFileOptions)
                    ?.withAudioEnabled()?.start(ContextCompat.getMainExecutor(requireContext())) { event ->
                if (event is VideoRecordEvent.Finalize && event.hasError()) {
                    event.cause?.printStackTrace()
                    cameraProvider.unbind(videoCapture)
                } else if (event is VideoRecordEvent.Finalize) {
                    event.outputResults.outputUri.also {
                        scanMediaFile(it)
                        viewModel.uriLiveData.postValue(it)
                        cameraProvider.unbind(videoCapture)
                    }
                    // activity may be null; the type check skips setCaptureMode in that case.
                    activity.apply {
                        if(this is MainCameraActivity) {
                            setCaptureMode(CaptureMode.short_video)
                        }
                    }
                }
            }
        } else { //stop
            recording?.stop()
            // lifecycleScope runs on Main.immediate, so from the main thread this body runs up to
            // its first delay before the post after the launch. That gives the order: -2 now, -2
            // again 100 ms later, then IDLE 100 ms after that.
            lifecycleScope.launch {
                recording?.stop()
                timerJob?.cancel()
                timerJob = null
                recordTime = 0
                delay(100)
                viewModel.uiEventLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-2))
                delay(100)
                viewModel.uiEventLiveData.postValue(CameraUiEvent.VideoRecordEvent(RecordState.IDLE))
            }
            viewModel.uiEventLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-2))
        }
    }

    /**
     * Returns true when a timer job existed and the stop request went through bindListener.
     */
    override fun stopRecordingIfActive(): Boolean {
        if (timerJob != null) {
            bindListener()
            return true
        }
        return false
    }

    override fun onPause() {
        // The recording is stopped before super.onPause runs.
        if(timerJob != null) {
            bindListener()
        }
        super.onPause()
    }

    override fun onCameraEvent(cameraEvent: CameraEvent) {
        super.onCameraEvent(cameraEvent)
        if(cameraEvent is CameraEvent.ShortVideoLengthEvent) {
            // Updates both this fragment's limit and the stored config value.
            recordTimeLimit = cameraEvent.time
            getCurrentConfig().timerShort = cameraEvent.time
        }
    }

    override fun getLogTag() = "TimerVideoFragment"
}
