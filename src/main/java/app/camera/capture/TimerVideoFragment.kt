package app.camera.capture

import android.content.pm.PackageManager
import android.view.Surface
import androidx.camera.core.VideoCapture
import androidx.camera.core.VideoCapture.OnVideoSavedCallback
import androidx.camera.core.VideoCapture.OutputFileResults
import androidx.camera.lifecycle.ProcessCameraProvider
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
 * Short-video mode. A coroutine counts recorded seconds and stops the capture once the count
 * passes recordTime2Limit.
 */
class TimerVideoFragment : VideoCameraFragment() {

    private var timerJob: Job? = null
    /**
     * This is in seconds. It starts from the preference and is replaced by every
     * ShortVideoLengthEvent.
     */
    private var recordTime2Limit: Int = AppPreference.cameraTimerShortVideo
    private var recordTime = 0

    override fun getCaptureMode() = CaptureMode.short_video
    override fun getFlags() = 246

    /**
     * This toggles recording: recordTime == 0 starts, any other value stops. If any permission is
     * missing, all required ones are requested and nothing records.
     */
    override fun bindListener() {
        val neetRequestPermissions =
                requiredPermissions.filter { permission ->
                    ContextCompat.checkSelfPermission(requireContext(),
                    permission) != PackageManager.PERMISSION_GRANTED
                }
        if( neetRequestPermissions.isNotEmpty()) {
            viewModel.recordingLiveData.postValue(CameraUiEvent.RequestPermissionEvent(requiredPermissions))
        } else if(recordTime == 0) { // start
            viewModel.recordingLiveData.value = CameraUiEvent.VideoRecordEvent(RecordState.RECORDING)
            // This runs off the main thread, hence postValue. The loop ends only when the stop
            // branch cancels the job.
            timerJob = lifecycleScope.launch(Dispatchers.Default) {
                while (true) {
                    delay(1000)
                    val context = context
                    // While the fragment is detached, ticks neither count nor stop.
                    if (context != null) {
                        // With a limit of 15, the count reaches 16 on the 16th tick and the 17th
                        // tick stops. This branch then repeats each second until the job is
                        // cancelled.
                        if (recordTime > recordTime2Limit) {
                            viewModel.recordingLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-2))
                            viewModel.recordingLiveData.postValue(CameraUiEvent.VideoRecordEvent(RecordState.IDLE))
                            videoCapture?.stopRecording()
                        } else {
                            recordTime++
                            viewModel.recordingLiveData.postValue(
                                CameraUiEvent.ShortVideoRecordTimeChangedEvent(
                                    recordTime
                                )
                            )
                        }
                    }
                }
            }
            // get() blocks until the provider future completes.
            val cameraProvider =
                ProcessCameraProvider.getInstance(requireContext()).get()
            cameraProvider.bindToLifecycle(this, CameraSettings.defaultCamera, videoCapture)
            val file = File(viewModel.videoPath)
            val outputFileOptions =
                    VideoCapture
                            .OutputFileOptions.Builder(file)
                            .build()
            videoCapture?.apply {
                // Degrees are mapped to Surface constants. Values such as 270 fall to ROTATION_0.
                setTargetRotation(when (rotation) {
                    90 -> Surface.ROTATION_90
                    -90 -> Surface.ROTATION_270
                    180 -> Surface.ROTATION_180
                    else -> Surface.ROTATION_0
                })
            }
            // The callbacks run on the main thread.
            videoCapture?.startRecording(outputFileOptions,
                    ContextCompat.getMainExecutor(requireContext()),
                    object : OnVideoSavedCallback {
                override fun onError(
                        videoCaptureError: Int,
                        message: String,
                        cause: Throwable?
                ) {
                    cause?.printStackTrace()
                    cameraProvider.unbind(videoCapture)
                }

                override fun onVideoSaved(outputFileResults: OutputFileResults) {
                    // Scan, publish and unbind happen only when a saved Uri is present.
                    outputFileResults.savedUri?.also {
                        scanMediaFile(it)
                        viewModel.uriLiveData.postValue(it)
                        cameraProvider.unbind(videoCapture)
                    }
                    activity.apply {
                        // A null activity fails the is-check, so nothing is switched then.
                        if(this is MainCameraActivity) {
                            setCaptureMode(CaptureMode.short_video)
                        }
                    }
                }
            })
        } else { //stop
            // Resetting recordTime to 0 makes the next bindListener() start again. The 100 ms
            // delays keep the -2 and IDLE events apart.
            videoCapture?.stopRecording()
            lifecycleScope.launch {
                videoCapture?.stopRecording()
                timerJob?.cancel()
                timerJob = null
                recordTime = 0
                delay(100)
                viewModel.recordingLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-2))
                delay(100)
                viewModel.recordingLiveData.postValue(CameraUiEvent.VideoRecordEvent(RecordState.IDLE))
            }
            viewModel.recordingLiveData.postValue(CameraUiEvent.ShortVideoRecordTimeChangedEvent(-2))
        }
    }

    override fun stopRecordingIfActive(): Boolean {
        if (timerJob != null) {
            bindListener()
            return true
        }
        return false
    }

    /**
     * Recording is stopped before super.onPause() while the fragment is still resumed.
     */
    override fun onPause() {
        if(timerJob != null) {
            bindListener()
        }
        super.onPause()
    }

    override fun onCameraEvent(cameraEvent: CameraEvent) {
        super.onCameraEvent(cameraEvent)
        if(cameraEvent is CameraEvent.ShortVideoLengthEvent) {
            // The timer loop reads this field on every tick, so a change also applies to a
            // recording in progress.
            recordTime2Limit = cameraEvent.time
            getCurrentConfig().seconds = cameraEvent.time
        }
    }

    override fun getLogTag() = "TimerVideoFragment"
}
