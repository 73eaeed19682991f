package app.camera.recorder.render

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import app.camera.recorder.camera2.encoder.VideoEncoder
import app.camera2.CameraRecorder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the camera's external texture on [surfaceView], and each new frame into the recording's
 * video encoder while one runs.
 */
class PreviewRenderer(
    @JvmField val surfaceView: GLSurfaceView,
    private val recorder: CameraRecorder
) : GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Made detached, so the camera can stream into it before the GL surface exists; the GL thread
     * attaches it to a texture in onSurfaceCreated.
     */
    @JvmField val surfaceTexture = SurfaceTexture(false)
    @JvmField var rotation = 0
    @JvmField var aspectRatio = 1f
    @JvmField val transformMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val textureMatrix = FloatArray(16)
    private val scaleMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    private var texture = 0
    private var encoder: VideoEncoder? = null

    init {
        surfaceTexture.setOnFrameAvailableListener(this)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        texture = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        surfaceTexture.attachToGLContext(texture)
        recorder.pipeline = FilterPipeline(GlFilter(), GlFilter())
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        surfaceTexture.updateTexImage()
        surfaceTexture.getTransformMatrix(textureMatrix)
        // A quarter turn swaps the view's axes, so the turned quad is scaled back to the view's
        // shape before the transform's own fill or fit scale.
        Matrix.setIdentityM(scaleMatrix, 0)
        if (rotation % 180 != 0) Matrix.scaleM(scaleMatrix, 0, 1 / aspectRatio, aspectRatio, 1f)
        Matrix.multiplyMM(mvpMatrix, 0, scaleMatrix, 0, transformMatrix, 0)
        GLES20.glViewport(0, 0, surfaceView.width, surfaceView.height)
        recorder.pipeline?.previewFilter?.draw(texture, textureMatrix, mvpMatrix)
        val next = recorder.session?.videoEncoder
        if (next !== encoder) {
            encoder?.releaseSurface()
            encoder = next
        }
        recorder.pipeline?.encoderFilter?.let {
            encoder?.draw(it, texture, textureMatrix, mvpMatrix, surfaceTexture.timestamp)
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        surfaceView.requestRender()
    }

    /**
     * Frees the texture and the encoder's window surface; call it on the GL thread.
     */
    fun release() {
        encoder?.releaseSurface()
        encoder = null
        surfaceTexture.release()
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        texture = 0
    }
}
