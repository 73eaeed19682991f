/*
 * When an item in the tab list is clicked, moves the activity's tab layout to that position with
 * animation.
 */
package app.camera.ui

import app.gallery.OnItemClickListener
import com.galmelor.memorycamera.activity.MainCameraActivity

class MainCameraTabSelector(
    private val activity: MainCameraActivity
) : OnItemClickListener {
    override fun onItemClick(position: Int) {
        with (activity) {
            binding.tabLayout.setCurrentItem(position, true)
        }
    }
}
