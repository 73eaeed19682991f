/*
 * Receives a PlayerControl and runs the time bar setup on the main thread within the gallery
 * fragment's lifecycle scope.
 */
package app.camera.capture

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerControlHandler(val fragment: GalleryFragment) : (PlayerControl) -> Unit {
    override fun invoke(playerControl: PlayerControl) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            TimeBarJob(this@PlayerControlHandler, playerControl).invoke()
        }
    }
}
