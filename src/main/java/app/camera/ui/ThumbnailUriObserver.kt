/*
 * Observes content URIs and loads each one as a bitmap into the main camera's thumbnail view. It
 * uses the same center crop and rounded corners as the bitmap observer. The load is launched on
 * the main dispatcher within the activity's lifecycle scope.
 */
package app.camera.ui

import android.net.Uri
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.camera.capture.dpi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThumbnailUriObserver(
    private val activity: MainCameraActivity
) : Observer<Uri> {
    override fun onChanged(uri: Uri) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            with (activity) {
                val defaultRequestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(4.dpi())
                )
                // The URI observer, the bitmap observer and updateThumbnailCoroutine all write to
                // this tag, so it holds whichever value was written last.
                binding.thumbnailView.tag = uri
                Glide.with(binding.thumbnailView)
                    .asBitmap()
                    .load(uri)
                    .apply(defaultRequestOptions)
                    .into(binding.thumbnailView)
            }
        }
    }
}
