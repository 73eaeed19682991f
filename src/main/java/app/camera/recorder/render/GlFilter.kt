package app.camera.recorder.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A GL program that draws the camera's external OES texture over the viewport. Create, draw and
 * release it on the GL thread.
 */
class GlFilter {
    private val program = GLES20.glCreateProgram().also {
        GLES20.glAttachShader(it, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
        GLES20.glAttachShader(it, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT))
        GLES20.glLinkProgram(it)
    }

    fun draw(texture: Int, textureMatrix: FloatArray, mvpMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, textureMatrix, 0)
        val position = GLES20.glGetAttribLocation(program, "aPos")
        val coord = GLES20.glGetAttribLocation(program, "aCoord")
        // each vertex is x, y, s, t
        QUAD.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD)
        QUAD.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, QUAD)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun release() = GLES20.glDeleteProgram(program)

    private fun shader(type: Int, source: String) = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }

    companion object {
        private const val VERTEX = "uniform mat4 uMvp; uniform mat4 uTex;" +
                "attribute vec4 aPos; attribute vec4 aCoord; varying vec2 vCoord;" +
                "void main() { gl_Position = uMvp * aPos; vCoord = (uTex * aCoord).xy; }"
        private const val FRAGMENT = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float; varying vec2 vCoord; uniform samplerExternalOES sTex;" +
                "void main() { gl_FragColor = texture2D(sTex, vCoord); }"
        private val QUAD = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))
    }
}

/**
 * The programs of one recorder: [previewFilter] draws the preview on screen, [encoderFilter] the frames
 * handed to the video encoder.
 */
class FilterPipeline(var previewFilter: GlFilter?, var encoderFilter: GlFilter?)
