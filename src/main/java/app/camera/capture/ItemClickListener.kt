/*
 * Reports a tile click to the fragment's gallery callback with the tapped URI and the adapter's
 * full URI list, both as strings.
 */
package app.camera.capture

import android.view.View

class ItemClickListener constructor(
        private val source: GalleryOverallFragment.GalleryAdapter,
        private val position: Int
)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val clickedTile = source.uris[position].toString()
        val list = ArrayList<String>().run {
            source.uris.forEach { uri ->
                add(uri.toString())
            }
            this
        }
        // Once the fragment is gone, the click does nothing.
        val listener = source.fragmentRef.get()?.galleryCallback
        listener?.onResult(clickedTile, list)
    }
}
