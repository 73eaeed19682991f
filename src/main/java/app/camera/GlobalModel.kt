package app.camera

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * State shared between the camera screen and the splash ad screen.
 */
object GlobalModel {
    // The ad screen finishes when a click or dismiss reaches this flow.
    val adCloseFlow = MutableSharedFlow<Int>()

    // The loaded splash ad, set by the camera screen before it starts the ad screen.
    var splashAd: c.c.h.b.j? = null
}
