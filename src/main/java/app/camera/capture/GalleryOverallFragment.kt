package app.camera.capture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ListBinding
import app.camera.ui.ResultListener
import com.bumptech.glide.Glide
import com.galmelor.memorycamera.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GalleryOverallFragment : BaseFragment() {

    val binding by lazy {
        ListBinding.inflate(LayoutInflater.from(requireContext()))
    }

    val galleryCallback by lazy {
        // Null when the hosting activity does not implement ResultListener.
        val callback = if (requireActivity() is ResultListener) {
            requireActivity() as ResultListener
        } else {
            null
        }
        callback
    }

    //<editor-fold desc="Fragment setup">
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader runs on the IO dispatcher and is cancelled with the fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) { GalleryImageLoader(this@GalleryOverallFragment).load() }
    }
    //</editor-fold>

    //<editor-fold desc="Classes">
    class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView by lazy { itemView.findViewById<ImageView>(R.id.gallery_image) }
    }

    /**
     * The weak reference lets the adapter outlive nothing: it does not keep the fragment alive.
     */
    class GalleryAdapter(val uris: List<Uri>, val fragmentRef: WeakReference<GalleryOverallFragment>) :
            RecyclerView.Adapter<GalleryViewHolder>() {
        override fun getItemCount(): Int {
            return uris.size
        }

        override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
            val glide = Glide.with(holder.itemView)
            val uri = uris[position]

            // Loading into the same ImageView replaces any pending request from a recycled holder.
            glide.load(uri)
                    .centerCrop()
                    .into(holder.imageView)
            // The listener is replaced on every bind, so the captured position matches the current
            // item.
            holder.itemView.setOnClickListener(ItemClickListener(this, position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
            // Square cells a third of the screen wide, three per row: 1080 px gives 360 px.
            val size = parent.resources.displayMetrics.widthPixels / 3
            return GalleryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.image_item, parent, false)
                    .apply {
                        layoutParams = ConstraintLayout.LayoutParams(size, size)
                    })
        }
    }
    //</editor-fold>

    //<editor-fold desc="Interfaces">
    override val title: String get() {
        return "GalleryOverallFragment"
    }
    //</editor-fold>
}
