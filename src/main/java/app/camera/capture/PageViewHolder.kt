package app.camera.capture

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A gallery pager page. The uri is set on bind; the preview is the still image shown while the
 * page is not playing.
 */
abstract class PageViewHolder(view: View) : RecyclerView.ViewHolder(view), MediaItem {
    var uri: Uri? = null

    override val view: View
        get() = itemView

    abstract fun preview(): ImageView
}
