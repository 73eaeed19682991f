package app.camera.capture

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GalleryBinding
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The gallery's detail pager: one page per image or video, with the date as title, a time bar for
 * videos and a delete button.
 */
class GalleryFragment : BaseFragment() {

    /**
     * The uri to open on and the uris of every page, newest first.
     */
    data class GalleryDetailArgs(val selected: String, val uris: ArrayList<String>) : Serializable

    val binding by lazy { GalleryBinding.inflate(LayoutInflater.from(requireContext())) }

    val pages = mutableListOf<String>()

    /** Whether each page string is a video, filled in as pages are first shown. */
    val videoFlags = mutableMapOf<String, Boolean>()

    var layoutManager: LinearLayoutManager? = null

    val controlViews by lazy { listOf<View>(binding.topBar, binding.bottomBar) }

    var controlsHidden = false

    var videoPlayback: PlayerControl? = null

    var isSettling = false

    var isAnimating = false

    /** Formats video positions in milliseconds as minutes and seconds. */
    val dateFormat = lazy {
        SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    override val title = "GalleryDetailFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments().getSerializable(FragmentFactory.EXTRA_ARG) as GalleryDetailArgs
        pages.clear()
        pages.addAll(args.uris)
        binding.viewPager.adapter = MediaAdapter(binding, this)
        binding.viewPager.registerOnPageChangeCallback(MediaInfoPageCallback(binding, this))
        binding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(InitialBindListener(binding.viewPager, this))
        binding.viewPager.setCurrentItem(pages.indexOf(args.selected).coerceAtLeast(0), false)
        binding.deleteButton.setOnClickListener(DeleteClickListener(this))
    }

    override fun onDestroyView() {
        videoPlayback?.apply {
            stop()
            player.release()
        }
        videoPlayback = null
        super.onDestroyView()
    }

    fun isVideoUri(uri: Uri): Boolean {
        return requireContext().contentResolver.getType(uri)?.startsWith("video/") == true
    }

    fun findHolder(position: Int): RecyclerView.ViewHolder? {
        return (binding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
    }

    fun getMediaPaths(): List<String> = pages

    /**
     * Splits a video's date stamp, e.g. "20210315T143022" (UTC), into local "2021/03/15" and
     * "14:30:22". A stamp in another form throws.
     */
    fun splitTitle(stamp: String): Pair<String, String> {
        val date = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(stamp)!!
        return SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date) to
                SimpleDateFormat("HH:mm:ss", Locale.US).format(date)
    }

    /**
     * Called with the current page's holder once the pager is idle: a video page that is already
     * playing shows its video again; otherwise the last playback stops and a video page starts its
     * own.
     */
    fun onHolderAttached(holder: PageViewHolder) {
        val playback = videoPlayback
        if (playback != null && playback.uri == holder.uri && holder is VideoViewHolder &&
                playback.player.playbackState != Player.STATE_IDLE) {
            holder.textureView.alpha = 1f
            if (playback.fadeInAnimator != null) holder.preview().isInvisible = true
            return
        }
        playback?.apply {
            stop()
            player.release()
        }
        videoPlayback = null
        listOf(binding.time, binding.timeSplit, binding.timeTotal).forEach { it.isVisible = false }
        binding.seekBar.progress = 0
        binding.seekBar.isVisible = holder is VideoViewHolder
        if (holder is VideoViewHolder) {
            holder.textureView.alpha = 0f
            videoPlayback = PlayerControl(holder.uri ?: return, SimpleExoPlayer.Builder(requireContext()).build(),
                holder, PlayerControlHandler(this))
        }
    }
}
