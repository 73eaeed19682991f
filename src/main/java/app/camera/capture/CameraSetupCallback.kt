package app.camera.capture

/**
 * What CameraCallback reports to: the GPU recorder fragment, as [recorderFragment].
 */
interface CameraSetupCallback {
    val recorderFragment: GpuVideoRecorderFragment
}
