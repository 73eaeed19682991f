/*
 * Takes a possibly null bitmap; a null one is dropped, otherwise a coroutine in the fragment's
 * lifecycle scope runs SaveImageJob with that bitmap as both image and source.
 */
package app.camera.capture

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class BitmapCallback(val fragment: GpuVideoRecorderFragment) :
    (Bitmap?) -> Unit {

    override fun invoke(bitmap: Bitmap?) {
        bitmap?.let {
            fragment.lifecycleScope.launch {
                SaveImageJob(
                    bitmap = bitmap,
                    owner = this@BitmapCallback,
                    sourceBitmap = bitmap
                ).run()
            }
        }
    }
}
