/*
 * Reads the current GL frame into an ARGB bitmap and hands it to a callback on the fragment's
 * lifecycle scope. run() takes the GL object from the thread's current EGL context, so it must
 * execute on the thread that owns that context.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.opengl.GLException
import android.opengl.GLSurfaceView
import android.util.Log
import androidx.lifecycle.lifecycleScope
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

class GlBitmapCapture(
    private val view: GLSurfaceView,
    private val fragment: GpuVideoRecorderFragment,
    private val callback: (Bitmap?) -> Unit
) : Runnable {

    override fun run() {
        val gl10 = (EGLContext.getEGL() as EGL10).eglGetCurrentContext().gl as GL10
        val width = view.measuredWidth
        val height = view.measuredHeight
        val size = width * height
        val pixelsBuffer = IntArray(size)
        val bitmapBuffer = IntArray(size)

        val intBuffer = IntBuffer.wrap(pixelsBuffer)
        intBuffer.position(0)

        val bitmap = try {
            gl10.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)

            // Flip the rows vertically and swap the red and blue channels
            for (v in 0 until height) {
                val vOffset = v * width
                // glReadPixels fills rows from the bottom up, so source row 0 is written at offset
                // (height-1)*width, the last row.
                val flippedOffset = (height - v - 1) * width
                for (h in 0 until width) {
                    val ut = pixelsBuffer[vOffset + h]
                    val un = pixelsBuffer[vOffset + h]
                    // The mask keeps bytes 3 and 1, and the shifts exchange bytes 0 and 2. For
                    // example, 0x11223344 becomes 0x11443322.
                    bitmapBuffer[flippedOffset + h] = (un and 0xFF00FF00.toInt()) or ((ut shl 16) and 0xFF0000) or ((ut shr 16) and 0xFF)
                }
            }

            Bitmap.createBitmap(bitmapBuffer, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: GLException) {
            Log.e("CreateBitmap", "createBitmapFromGLSurface: ${e.message}", e)
            // On a GL error the callback still runs, with null.
            null
        }

        // The callback waits until the fragment is at least created.
        fragment.lifecycleScope.launchWhenCreated {
            callback.invoke(bitmap)
        }
    }
}
