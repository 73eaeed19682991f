package app.camera.capture

import android.view.View

/**
 * One page of the gallery pager: the view its photo or video is shown in.
 */
interface MediaItem {
    val view: View
}
