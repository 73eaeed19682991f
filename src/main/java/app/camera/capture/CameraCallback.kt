/*
 * Bridges camera engine callbacks to the recorder fragment reached through the setup callback.
 * Readiness is posted to the view model, and a finished camera thread can restart the camera. A
 * saved recording is scanned and handed to the view model. The exposure range is turned into a
 * slider offset and scale.
 */
package app.camera.capture

import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraUiEvent
import app.camera2.CameraCallback as CameraCallbackBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class CameraCallback(private val fragment: CameraSetupCallback) : CameraCallbackBase {

    override fun onCaptureStarted() {
    }

    override fun onError(exception: Exception) {
        Log.e("GPUCameraRecorder", exception.toString())
    }

    override fun onFinished() {
    }

    override fun onStart() {
        fragment.recorderFragment.viewModel.cameraReadyLiveData.value = CameraUiEvent.CameraReadyEvent(2, 0)
    }

    override fun onGetFlashSupport(z: Boolean) {
        fragment.recorderFragment.lifecycleScope.launch(Dispatchers.Main) {
        }
    }

    override fun onCameraThreadFinish() {
        if (fragment.recorderFragment.needStart) {
            fragment.recorderFragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.recorderFragment.startCamera()
            }
        }

        // Cleared after the check whether or not a restart was queued, so one request triggers at
        // most one startCamera.
        fragment.recorderFragment.needStart = false
    }

    override fun onRecordingSaved() {
        val outputPath = fragment.recorderFragment.outputPath

        if (outputPath != null) {
            fragment.recorderFragment.scanMediaFile(Uri.fromFile(File(outputPath)))
            fragment.recorderFragment.viewModel.saveVideo(outputPath)
        }
    }

    override fun onExposureCompensationRange(i: Int, i2: Int) {
        fragment.recorderFragment.progressOffset = i
        // The scale is one hundredth of the span, so a range of -12..12 gives offset -12 and scale
        // 0.24.
        fragment.recorderFragment.progressScale = (i2 - i).toFloat() / 100.0f
    }
}
