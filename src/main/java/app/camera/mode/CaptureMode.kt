package app.camera.mode

/**
 * The capture modes, in the order the camera screen's pager shows them.
 */
enum class CaptureMode { camera, square, video, short_video, gpu_video }
