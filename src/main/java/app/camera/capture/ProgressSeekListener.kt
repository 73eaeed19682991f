/*
 * Keeps the player position, the seek bar animator and the elapsed-time animator in step while the
 * user drags the 0–100 seek bar.
 */
package app.camera.capture

import android.widget.SeekBar

class ProgressSeekListener(private val playerControl: PlayerControl) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags seek, and progress updates that do not come from the user are ignored.
        if (fromUser) {
            val value = playerControl.duration
            // Progress is a percentage of the duration, so 25 on a 60000 ms clip gives 15000.
            val progressMs = (value * progress / 100.00f).toLong()

            playerControl.also {
                it.seekAnimator?.currentPlayTime = progressMs
                it.textAnimator?.currentPlayTime = progressMs
            }.also {
                it.player.seekTo(it.player.currentWindowIndex, progressMs)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        playerControl.seeking = true

        playerControl.beginSeek()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playerControl.seeking = false

        playerControl.endSeek()
    }

}
