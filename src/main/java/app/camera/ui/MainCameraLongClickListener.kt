/*
 * Handles a long press on the main camera screen by unbinding the listener of the activity's
 * current fragment, if there is one, and consuming the event.
 */
package app.camera.ui

import android.view.View
import com.galmelor.memorycamera.activity.MainCameraActivity

/**
 * Long-click listener of the main camera screen.
 */
class MainCameraLongClickListener(
        private val activity: MainCameraActivity
): View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        (activity.currentFragment)?.unbindListener()
        return true
    }
}
