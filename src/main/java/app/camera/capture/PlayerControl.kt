package app.camera.capture

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.view.View
import androidx.core.animation.doOnEnd
import androidx.core.view.isInvisible
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Plays one video page into its texture view. When the player is first ready, [onReady] gets this
 * control with the duration known; the seek bar and elapsed-time animators follow playback.
 */
class PlayerControl(
    val uri: Uri,
    val player: SimpleExoPlayer,
    private val holder: VideoViewHolder,
    private val onReady: (PlayerControl) -> Unit
) : Player.Listener {
    var duration = 0L
    var seekAnimator: ObjectAnimator? = null
    var textAnimator: ObjectAnimator? = null
    var fadeInAnimator: Animator? = null
    var fadeOutAnimator: Animator? = null
    var seeking = false

    init {
        player.addListener(this)
        player.setVideoTextureView(holder.textureView)
        player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(uri))
        player.prepare()
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY && duration == 0L) {
            duration = player.duration
            onReady(this)
        }
    }

    /**
     * The animators run only while the video plays, restarted at the player's position; at the
     * video's end they show its end.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        listOfNotNull(seekAnimator, textAnimator).forEach {
            if (isPlaying) {
                it.start()
                it.currentPlayTime = player.currentPosition
            } else if (player.playbackState == Player.STATE_ENDED) {
                it.end()
            } else {
                it.cancel()
            }
        }
    }

    /**
     * The video fades in over its preview once it shows its first frame.
     */
    override fun onRenderedFirstFrame() {
        fadeInAnimator = ObjectAnimator.ofFloat(holder.textureView, View.ALPHA, 0f, 1f).apply { start() }
        fadeOutAnimator = ObjectAnimator.ofFloat(holder.preview(), View.ALPHA, 1f, 0f).apply {
            doOnEnd {
                holder.preview().isInvisible = true
                holder.preview().alpha = 1f
            }
            start()
        }
    }

    fun beginSeek() {
        player.playWhenReady = false
    }

    fun endSeek() {
        player.playWhenReady = true
    }

    fun stop() {
        player.stop()
        seekAnimator?.cancel()
        textAnimator?.cancel()
    }
}
