package app.camera

import android.graphics.Bitmap
import android.net.Uri

/**
 * Saves [bitmap] as a JPEG through the view model, with [rotation] as its EXIF orientation.
 */
class SaveBitmapTask(
    private val viewModel: CameraViewModel,
    private val callback: (Uri?) -> Unit,
    private val bitmap: Bitmap,
    private val rotation: Int
) : Runnable {
    override fun run() = viewModel.saveCapturedBitmap(callback, bitmap, rotation)
}
