/*
 * After a half-second pause, looks up the newest image or video in the external media store by
 * date taken. If one exists, it is loaded into the main camera's thumbnail view with the same
 * center crop and rounded corners the observers use. The query runs on the caller's dispatcher,
 * and only the view update switches to the main dispatcher. The cursor is closed by use even if
 * that update throws.
 */
package app.camera.ui

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.camera.capture.dpi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun updateThumbnailCoroutine(activity: MainCameraActivity) {
    delay(500)
    var latestImageUri: Uri? = null
    var cursor: Cursor? = null
    val uri = MediaStore.Files.getContentUri("external")
    val projection = arrayOf(MediaStore.Files.FileColumns._ID)
    cursor = activity.contentResolver.query(uri, projection, "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}", null, "${MediaStore.Files.FileColumns.DATE_TAKEN} DESC")

    cursor?.use {
        // An empty result leaves the thumbnail and its tag unchanged.
        if (it.count != 0) {
            val columnIndex = it.getColumnIndex(MediaStore.Files.FileColumns._ID)
            it.moveToFirst()
            val id = it.getLong(columnIndex)
            latestImageUri = ContentUris.withAppendedId(uri, id)
            // Views may only be touched on the UI thread, so this block switches to Main, and the
            // cursor stays open until the block returns.
            withContext(Dispatchers.Main) {
                with (activity) {
                    binding.thumbnailView.tag = latestImageUri
                    Glide.with(binding.thumbnailView)
                        .asBitmap()
                        .load(latestImageUri)
                        .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4.dpi())))
                        .into(binding.thumbnailView)
                }
            }
        }
    }
}
