/*
 * Holds the text view of one gallery row. The companion list of item strings is shared by all
 * holders and read by the adapter.
 */
package app.gallery

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmelor.memorycamera.R

class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        val items = mutableListOf<String>()
    }

    val textView: TextView = itemView.findViewById(R.id.textView)

}
