/*
 * Glide listener for the snapshot bitmap: a failed load calls onFinished at once, and a ready
 * bitmap runs SnapshotFadeInCoroutine on the main thread with this listener. Both callbacks return
 * true, so Glide does not hand the result to the request's target.
 */
package app.camera.ui

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SnapshotFadeInListener(val activity: MainCameraActivity, val onFinished: () -> Unit) : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean,
    ): Boolean {
        // Without a bitmap to fade in, the mode change still happens.
        onFinished()
        return true
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        resource?.let { bitmap ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                SnapshotFadeInCoroutine(bitmap, this@SnapshotFadeInListener)()
            }
        }
        return true
    }

}
