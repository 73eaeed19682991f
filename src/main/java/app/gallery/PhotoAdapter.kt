/*
 * Shows gallery entries as text rows in a RecyclerView list adapter. The row at selectedPosition
 * gets a different color, and each row's clicks go to the optional listener through an
 * ItemClickHandler. Rows are compared by string equality when diffing.
 */
package app.gallery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.galmelor.memorycamera.R

class PhotoAdapter(
    val listener: OnItemClickListener? = null
) : ListAdapter<String, PhotoViewHolder>(DiffCallback()) {
    /**
     * -1 matches no position, so no row is highlighted until this is set to a valid index.
     */
    var selectedPosition = -1

    class DiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_sheet, parent, false)
        return PhotoViewHolder(view)
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // Text comes from the shared PhotoViewHolder.items list, so that list must hold an entry
        // at every bound position or the lookup throws.
        val item = PhotoViewHolder.items[position]
        holder.textView.text = item
        // A new handler on each bind keeps the click position in step with the position this row
        // is currently bound to.
        holder.textView.setOnClickListener(ItemClickHandler(this, position))
        // set default color or color for selected position
        if (position == selectedPosition) {
            holder.textView.setTextColor(holder.textView.resources.getColor(R.color.teal_200, null))
        } else {
            holder.textView.setTextColor(holder.textView.resources.getColor(R.color.purple_200, null))
        }
    }
}
