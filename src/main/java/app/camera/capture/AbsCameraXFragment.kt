/*
 * Holds the shared state for camera preview gestures and turns a 0 to 100 level into exposure
 * compensation. PreviewGestureListener updates the focus point, level and tap flag here and sends
 * levels through evEmitter, whose collector calls cameraControl. Rotation changes redraw the focus
 * rectangle and re-send the level.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.view.GestureDetector
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import app.camera.config.CameraSettings
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

abstract class AbsCameraXFragment : FocusOverlayFragment() {

    var tapEnabled = true
    var focusX = 0f
    var focusY = 0f
    var cameraControl: CameraControl? = null

    val gestureDetector: GestureDetector by lazy { GestureDetector(requireContext(), PreviewGestureListener(this)) }

    val evEmitter: Channel<Int>

    var zoomScale = 0f
    var zoomOffset: Int = 0
    var zoomLevel: Float = 50f

    init {

        // Buffers up to ten pending levels, so send suspends only when the collector falls ten
        // levels behind.
        val channel = Channel<Int>(10)

        // Levels from 0 to 100 are mapped onto the camera's exposure compensation index
        lifecycleScope.launch {
            channel.consumeAsFlow()
                .collect {
                    // The local zoomLevel shadows the field and holds the exposure index. For
                    // example, with zoomScale 0.04 and zoomOffset -2, level 50 gives 2 - 2 = 0.
                    // Nothing is applied while cameraControl is null.
                    val zoomLevel: Int = (it.toFloat() * zoomScale).toInt() + zoomOffset
                    cameraControl?.setExposureCompensationIndex(zoomLevel)
                }
        }

        evEmitter = channel
    }

    /**
     * Only the shown page is resumed, so only it binds the camera.
     */
    override fun onResume() {
        super.onResume()
        startDefaultCamera()
    }

    override fun onSetup() {
        setupCamera(CameraSettings.defaultCamera, config.ratio, config.ratio)
    }

    open fun setupCamera(cameraSelector: CameraSelector, mode: Int, ratio: Int) {
        // Resets the level to the midpoint of its 0 to 100 range for each new camera setup.
        zoomLevel = 50f
    }

    override fun takePreviewBitmap(callback: (FocusOverlayFragment, Bitmap?) -> Unit) {
        (getPreviewView() as? PreviewView)?.let {
            // The callback runs only when the preview view is a PreviewView, and the bitmap it
            // receives may still be null.
            callback(this, it.bitmap)
        }
    }

    override fun setRotation(rotation: Int) {
        this.rotation = rotation

        // Only a shown focus rectangle is redrawn and the current level re-sent.
        if (isFocusRectShown) {
            drawFocusRect(focusImageView, focusX, focusY, zoomLevel, false)
            lifecycleScope.launch {
                evEmitter.send(zoomLevel.toInt())
            }
            dismissFocusRect(focusImageView)
        }
    }
}
