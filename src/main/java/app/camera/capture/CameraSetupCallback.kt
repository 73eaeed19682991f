package app.camera.capture

/**
 * What CameraCallback reports to: the GPU recorder fragment, as [android].
 */
interface CameraSetupCallback {
    val android: GpuVideoRecorderFragment
}
