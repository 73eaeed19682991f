/*
 * Lists every image in shared external storage as content URIs, newest first by date taken. It
 * then installs them as a three column grid adapter on the fragment's recycler view. The query
 * runs on the caller's dispatcher, and only the view changes switch to the main thread.
 */
package app.camera.capture

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal open class GalleryImageLoader(private val fragment: GalleryOverallFragment) {

    /**
     * Reads the ids of all images, newest first, and shows them in a three column grid
     */
    suspend fun load() {
        val images = mutableListOf<Uri>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val cursor = fragment.requireActivity().contentResolver.query(
            uri,
            projection,
            null,
            null,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC"
        )
        // A null cursor leaves the list empty, so the grid is still set up, just with no items.
        cursor?.let { cursor ->
            val columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            while (cursor.moveToNext()) {
                val id = cursor.getLong(columnId)
                // Each URI is the external images URI with the row id appended as its last path
                // segment.
                val content = ContentUris.withAppendedId(externalUri, id)
                images += content
            }
        }
        cursor?.close()

        withContext(Dispatchers.Main) {
            fragment.binding.recyclerView.apply {
                layoutManager = GridLayoutManager(fragment.requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = GalleryOverallFragment.GalleryAdapter(images, WeakReference(fragment))
            }
        }
    }
}
