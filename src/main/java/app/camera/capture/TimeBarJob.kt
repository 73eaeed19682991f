/*
 * Prepares the gallery time bar for a player. It shows the elapsed, split and total labels and
 * attaches a seek listener. It builds the progress and time-label animators from the clip duration
 * and sets the player to play when ready.
 */
package app.camera.capture

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class TimeBarJob(private val handler: PlayerControlHandler, private val playerControl: PlayerControl) {
    fun invoke() {
        val binds = handler.fragment.binding
        binds.time.visibility = View.VISIBLE
        binds.timeSplit.visibility = View.VISIBLE

        // The total is the duration formatted with the fragment's lazily created date format.
        binds.timeTotal.text = handler.fragment.dateFormat.value.format(playerControl.duration)
        binds.timeTotal.visibility = View.VISIBLE

        handler.fragment.binding.also {
            playerControl.also { all ->
                it.seekBar.setOnSeekBarChangeListener(app.camera.capture.ProgressSeekListener(all))

                // Seek bar progress and elapsed-time label follow playback over the whole duration
                all.seekAnimator =
                    ObjectAnimator.ofInt(it.seekBar, "progress", 0, 100).also { an ->
                        an.interpolator = LinearInterpolator()
                        an.duration = all.duration
                    }

                // The label animator counts from 0 to the duration over that same duration, so
                // halfway through a 60000 ms clip it shows 30000 formatted, matching progress 50.
                all.textAnimator =
                    ObjectAnimator.ofObject(it.time, TextProperty(String::class.java, "text"), DateConverter(handler.fragment.dateFormat.value, Long::class.javaPrimitiveType!!, String::class.java), LongEvaluator, 0L, all.duration).also { an ->
                        an.interpolator = LinearInterpolator()
                        an.duration = all.duration
                    }
            }.also {
                it.player.playWhenReady = true
            }
        }
    }
}
