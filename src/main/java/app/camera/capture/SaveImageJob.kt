/*
 * Saves a bitmap on the IO dispatcher with SaveBitmapTask, then recycles the source bitmap. If a
 * URI came back, it scans the file and publishes the URI to the view model.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.camera.SaveBitmapTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SaveImageJob(
    private val bitmap: Bitmap,
    private val owner: BitmapCallback,
    private val sourceBitmap: Bitmap
) {

    fun run() {
        val viewModel = owner.fragment.viewModel
        val rotation = owner.fragment.rotation

        // The source bitmap is recycled whether or not saving produced a URI.
        val cb: (Uri?) -> Unit = { uri: Uri? ->
            sourceBitmap.recycle()
            uri?.let {
                owner.fragment.scanMediaFile(it)
                owner.fragment.viewModel.uriLiveData.postValue(it)
            }
        }

        viewModel.viewModelScope.launch(Dispatchers.IO) {
            SaveBitmapTask(viewModel, cb, bitmap, rotation).run()
        }

    }
}
