/*
 * After a half-second pause, queries the external media store for every image and video, newest
 * taken first, and turns each row ID into a content URI. The list then feeds a gallery detail
 * fragment, with the first and newest item as the selected one. The cursor is fully read and
 * closed before the fragment is built. The fragment is added to the gallery container with its own
 * title as the tag.
 */
package app.camera.ui

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.camera.capture.FragmentFactory
import app.camera.capture.GalleryFragment
import com.galmelor.memorycamera.R
import com.galmelor.memorycamera.activity.PhotoGalleryActivity
import kotlinx.coroutines.delay

suspend fun initGalleryCoroutine(activity: PhotoGalleryActivity) {
    delay(500)
    // Get all images(including video) URI.
    val images = ArrayList<Uri>()
    var cursor : Cursor? = null
    val uri = MediaStore.Files.getContentUri("external")
    val projection = arrayOf(MediaStore.Files.FileColumns._ID)
    // The selection keeps only rows whose media type is image or video, and sorting by date taken
    // in descending order puts the newest first.
    cursor = activity.contentResolver.query(uri, projection, "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}", null, "${MediaStore.Files.FileColumns.DATE_TAKEN} DESC")

    cursor?.let {
        val columnIndex = it.getColumnIndex(MediaStore.Files.FileColumns._ID)
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        it.moveToFirst()
        while (!it.isAfterLast) {
            val id = it.getLong(columnIndex)
            val path = ContentUris.withAppendedId(uri, id)
            images.add(path)
            it.moveToNext()
        }
    }

    if (cursor != null) {
        cursor.close()
    }
    val selectedUri = if (images.isNotEmpty()) {
        images[0].toString()
    } else {
        String()
    }
    val imageUris = images.map {
        it.toString()
    } as ArrayList<String>

    val galleryFragment = FragmentFactory.createFragment(
        fragmentType = FragmentFactory.FragmentType.GALLERY_DETAIL,
        extraArg = GalleryFragment.GalleryDetailArgs(selectedUri, imageUris)
    )
    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
    val galleryFragmentTitle = galleryFragment.title
    fragmentTransaction
        .add(
            R.id.fl_gallery_fragment_container,
            galleryFragment,
            galleryFragmentTitle
        )
        .commit()
}
