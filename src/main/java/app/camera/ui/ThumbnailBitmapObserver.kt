/*
 * Observes bitmaps and shows each one in the main camera's thumbnail view, center-cropped with a
 * corner radius from 4.dpi(). The work is launched in the activity's lifecycle scope on the main
 * dispatcher, so the view is touched only on the UI thread. The work stops once that scope is
 * cancelled.
 */
package app.camera.ui

import android.graphics.Bitmap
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

class ThumbnailBitmapObserver(
    private val activity: MainCameraActivity
) : Observer<Bitmap> {
    override fun onChanged(bitmap: Bitmap) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            with (activity) {
                val defaultRequestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(4.dpi())
                )
                // The tag holds the last bitmap given to the view and replaces any URI tag set by
                // the URI observer or updateThumbnailCoroutine.
                binding.thumbnailView.tag = bitmap
                Glide.with(binding.thumbnailView)
                    .asBitmap()
                    .load(bitmap)
                    .apply(defaultRequestOptions)
                    .into(binding.thumbnailView)
            }
        }
    }
}
