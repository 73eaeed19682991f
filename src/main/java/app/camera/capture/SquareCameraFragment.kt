/*
 * Square-photo variant of the normal camera: it always binds with a 4:3 target and ratio -1, which
 * the parent turns into a 1:1 crop. It keeps settings under its own fileMap key, with ratio 2 by
 * default.
 */
package app.camera.capture

import app.camera.config.CameraSettings
import app.camera.mode.CaptureMode
import androidx.camera.core.CameraSelector

class SquareCameraFragment : NormalCameraFragment() {

    override val delaySeconds = 10

    override fun startCamera(cameraSelector: CameraSelector) {
        // config.ratio is not read here, so ratio clicks do not change this crop.
        setupCamera(cameraSelector, 0, -1)
    }

    override val captureMode: CaptureMode
        get() = CaptureMode.square

    override val config: CameraSettings.CameraConfig
        get() {
            val key = SquareCameraFragment::class.java.simpleName
            if (!viewModel.fileMap.containsKey(key)) {
                viewModel.fileMap[key] = CameraSettings.CameraConfig().apply {
                    ratio = 2
                }
            }
            return viewModel.fileMap[key] ?: error("No current config on $key")
        }
}
