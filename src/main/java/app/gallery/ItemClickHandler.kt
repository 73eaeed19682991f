/*
 * Forwards a click to the adapter's listener, passing the position captured at bind time; nothing
 * happens when there is no listener.
 */
package app.gallery

import android.view.View

class ItemClickHandler(private val adapter: PhotoAdapter, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onItemClick(position)
    }
}
