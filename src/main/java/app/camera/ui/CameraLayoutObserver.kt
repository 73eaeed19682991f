/*
 * Handles camera-ready events by syncing the resolution index and mode button icon, aligning the
 * overlay with the current fragment, then starting the phase-in animation.
 */
package app.camera.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraUiEvent
import com.galmelor.memorycamera.R
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraLayoutObserver(private val activity: MainCameraActivity) : Observer<CameraUiEvent.CameraReadyEvent> {
    override fun onChanged(value: CameraUiEvent.CameraReadyEvent) {
        // Only state 2 updates the index and icon; target values 0, 2 and 3 get their own
        // drawables and any other value gets the square one. The overlay and animation steps run
        // for every event.
        if (value.cameraReadyState == 2) {
            // indexOf yields -1 when quality is not in resolutionOptions, so resolutionIndex can become
            // -1.
            activity.resolutionIndex = activity.resolutionOptions.indexOf(value.targetResolution)
            when(value.targetResolution) {
                0 -> activity.binding.modeButton.setImageResource(R.drawable.fab_1080p_border)
                2 -> activity.binding.modeButton.setImageResource(R.drawable.fab_2k_block)
                3 -> activity.binding.modeButton.setImageResource(R.drawable.fab_4k_block)
                else -> activity.binding.modeButton.setImageResource(R.drawable.fab_square_block)
            }
        }
        activity.currentFragment?.let {
            activity.binding.overlayView.apply {
                translationY = it.topPadding()
                layoutParams.height = it.viewHeight
                // Needed because changing layoutParams.height in place does not start a new layout
                // pass.
                requestLayout()
            }
        }
        // lifecycleScope cancels the animation if the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.Main){ phaseInAnimation(activity) }
    }
}
