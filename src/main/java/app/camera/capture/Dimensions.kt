package app.camera.capture

import android.content.res.Resources
import android.net.Uri
import java.io.File

/**
 * Density-independent pixels to pixels, by the display's density (4.dpi() is 8 px at density 2).
 */
fun Int.dpi(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Float.dpi(): Float = this * Resources.getSystem().displayMetrics.density

val Int.F: Float get() = toFloat()

/**
 * The file a file:// uri names.
 */
fun Uri.getFile() = File(path!!)
