package app.camera2

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.opengl.GLSurfaceView
import android.os.HandlerThread
import androidx.core.content.ContextCompat
import app.camera.recorder.camera2.encoder.RecordingMuxer
import app.camera.recorder.render.FilterPipeline
import app.camera.recorder.render.PreviewRenderer

/**
 * Previews the camera of [facing] through [view] and records it with StartRecordingTask. Built, it
 * renders into the view and opens the camera on its own thread through [handler].
 */
class CameraRecorder(
    @JvmField val callback: CameraCallback?,
    @JvmField val view: GLSurfaceView,
    previewWidth: Int,
    previewHeight: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
    facing: Facing,
    hasZoom: Boolean,
    hasFpsRange: Boolean,
    hasAntiBanding: Boolean,
    cameraManager: CameraManager,
    landscape: Boolean,
    degrees: Int,
    needVideoStabilization: Boolean
) {
    @JvmField val frameRate = 30
    @JvmField val sensorOrientation = if (landscape) degrees else 0
    @JvmField val fillViewport = true
    /** Without the microphone permission, recordings have no audio. */
    @JvmField val noAudio = ContextCompat.checkSelfPermission(view.context, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
    @JvmField var renderer: PreviewRenderer? = PreviewRenderer(view, this)
    @JvmField var pipeline: FilterPipeline? = null
    @JvmField var session: RecordingMuxer? = null
    /** Tells the callback, on the main thread, that the recorded file is complete. */
    @JvmField val listener = RecordingMuxer.Listener { view.post { callback?.onRecordingSaved() } }
    @Volatile @JvmField var isRunning = false
    @Volatile @JvmField var isReady = false
    @JvmField var isRecording = false

    private val thread = object : HandlerThread("CameraThread") {
        override fun run() {
            super.run()
            // CameraHandler's message 2 quit the looper: the camera is closed.
            isRunning = false
            callback?.onCameraThreadFinish()
        }
    }.apply { start() }
    private val controller = CameraController(cameraManager, facing, renderer!!.surfaceTexture, CameraEventBridge(this),
        hasFpsRange, hasAntiBanding, needVideoStabilization, frameRate)
    @JvmField val handler = CameraHandler(thread.looper, controller)

    init {
        view.setEGLContextClientVersion(2)
        view.setRenderer(renderer)
        view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        controller.handler = handler
        // camera sizes are listed landscape, so the wanted size goes in as height by width
        handler.sendMessage(handler.obtainMessage(1, previewHeight, previewWidth))
    }

    /**
     * Ends the recording, if any; the listener reports once its file is complete.
     */
    fun stop() {
        session?.stopRecording()
        session = null
        isRecording = false
    }
}
