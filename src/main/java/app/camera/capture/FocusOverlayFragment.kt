/*
 * An abstract camera fragment base that sizes the preview for an aspect ratio, maps touch points
 * by device rotation, and draws a tap-to-focus indicator. drawFocusRect draws the frame and a
 * level tick into a small reused bitmap, then copies it, centered on the tap, into a screen-sized
 * bitmap shown by the given ImageView. dismissFocusRect schedules clearing that image, and
 * focusJob holds the pending clear so cancelFocusRect and isFocusRectShown act on it. config keeps
 * one CameraConfig per subclass simple name in the activity-scoped view model, creating it on
 * first read.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.camera.CameraViewModel
import app.camera.config.CameraSettings.CameraConfig
import app.camera.event.CameraEvent
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.R
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class FocusOverlayFragment : BaseFragment(), CameraStateListener {

    open fun getFlags() = 14

    abstract fun takePreviewBitmap(onBitmap: (FocusOverlayFragment, Bitmap?) -> Unit)

    abstract fun getPreviewView(): View

    abstract val focusImageView: ImageView

    //<editor-fold desc="Components">
    val viewModel by activityViewModels<CameraViewModel>()
    /**
     * Created on first use and shared by every caller as one single-threaded executor.
     */
    val executor: Executor by lazy { Executors.newSingleThreadExecutor() }
    private val tickBitmap by lazy { BitmapFactory.decodeResource(resources, R.drawable.ic_tick, null) }
    private val frameBitmap by lazy { BitmapFactory.decodeResource(resources, R.drawable.ic_focus_frame, null) }
    /**
     * A 134dp square scratch bitmap that drawFocusRect clears and redraws on each call.
     */
    val focusRectBitmapCache: Bitmap by lazy {
        Bitmap.createBitmap(134f.dpi().toInt(), 134f.dpi().toInt(), Bitmap.Config.ARGB_8888)
    }
    /**
     * Screen-sized and reused, so the same bitmap instance is set on the focus view after every
     * draw.
     */
    private val outputBitmap by lazy {
        Bitmap.createBitmap(AppPreference.screenWidth, AppPreference.screenHeight, Bitmap.Config.ARGB_8888)
    }
    private val paint = Paint()
    //</editor-fold>

    //<editor-fold desc="Screen states">
    @JvmField var rotation = 0
    private var focusJob: Job? = null
    //</editor-fold>

    //<editor-fold desc="Functions">
    val viewHeight: Int get() {
        // Height is 0 before layout, so it is estimated from the ratio: for ratio 0 and a screen
        // width of 1080, 1080 * 4 / 3 = 1440; ratio 2 is square.
        if (getPreviewView().height == 0) {
            return when (getCurrentConfig().ratio) {
                0 -> (AppPreference.screenWidth * 4f / 3).toInt()
                2 -> AppPreference.screenWidth
                else -> AppPreference.screenHeight
            }
        }
        return getPreviewView().height
    }

    /**
     * Top padding of the preview; ratios 0 and 1 are not padded.
     */
    fun topPadding(ratio: Int = getCurrentConfig().ratio): Float {
        // Matches the 74dp top padding that applyAspectRatio sets for ratios other than 0 and 1.
        return if (ratio != 0 && ratio != 1) 74.dpi().F else 0F
    }

    fun applyAspectRatio(constraintLayout: ConstraintLayout, view: Int, ratio: Int) {
        val width = requireActivity().window.decorView.width
        val height = requireActivity().window.decorView.height

        val set = ConstraintSet()
                .apply { clone(constraintLayout) }
        set.setDimensionRatio(view, when (ratio) {
            0 -> "3:4"
            1 -> "$width:$height"
            else -> "1:1"
        })

        set.applyTo(constraintLayout)
        constraintLayout.setPadding(0, when (ratio) {
            0, 1 -> 0
            else -> 74.dpi()
        }, 0, 0)
    }

    open fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    /**
     * With the default flags of 14 (binary 1110), bit 0x10 is clear, so this is false unless a
     * subclass overrides getFlags.
     */
    fun hasModeFlag() = (getFlags() and 0x10) != 0

    /**
     * Accepts x and y values as absolute pixel of view respectively, returns percent.
     */
    fun toPercentOfView(x: Float, y: Float): Float {
        // Adding 360 maps a rotation of -90 to 270. At 90 and 270 the x axis is used over the
        // width, otherwise y over the height; 90 and 180 flip the sign. At rotation 0, y = 540 in
        // a 1080-high view gives 50.
        val ratio = (rotation + 360) % 360
        return when (abs(ratio)) {
            270 -> x * 100 / getPreviewView().width
            90 -> -x * 100 / getPreviewView().width
            180 -> -y * 100 / getPreviewView().height
            else -> y * 100 / getPreviewView().height
        }
    }

    fun getCurrentConfig() = config

    open val config: CameraConfig get() {
        val name = javaClass.simpleName

        if (!viewModel.fileMap.containsKey(name))
            viewModel.fileMap[name] = CameraConfig()

        return viewModel.fileMap[name]
                ?: throw IllegalStateException("No current config on $name")
    }

    abstract fun onSetup()

    open fun onCameraEvent(event: CameraEvent) {

    }

    open fun onFocusHidden() {

    }

    open fun onShutterClicked() = bindListener()

    open fun handleBackPress() = false

    open fun releaseCamera() {}

    open fun onCameraIdle() {}

    open fun startDefaultCamera() = onSetup()

    open fun refresh() = onSetup()

    open fun cancelFragmentState() = cancelFocusRect()

    open fun stopRecordingIfActive() = false

    open fun getFragmentTag(): String = javaClass.simpleName

    override val title: String get() = getFragmentTag()

    open fun getLogTag(): String = javaClass.simpleName

    open fun isCameraBound() = isReady()

    open val delaySeconds = 0

    /**
     * Cancelling the pending clear leaves the last drawn indicator on screen.
     */
    open fun cancelFocusRect() {
        focusJob?.cancel()
    }

    val isFocusRectShown: Boolean get() {
        // True only while a clear scheduled by dismissFocusRect is still waiting; false if none
        // was ever scheduled.
        return focusJob?.isActive ?: false
    }

    /**
     * Clears [focusRect] after a delay of three seconds.
     */
    fun dismissFocusRect(focusRect: ImageView) {
        // Cancelling first means each new call restarts the three-second wait, so an older job
        // cannot clear a newer indicator.
        focusJob?.cancel()
        focusJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(3000)
            focusRect.setImageBitmap(null)
        }
    }

    /**
     * Draws the focus frame and level indicator centered at [x] and [y] (absolute pixels) into [focusRect].
     */
    fun drawFocusRect(focusRect: ImageView, x: Float, y: Float, af: Float, drawRing: Boolean) {
        paint.color = resources.getColor(R.color.colorWhite, null)

        val canvas = Canvas(focusRectBitmapCache)

        // Rotating about the center turns the indicator to match the device orientation.
        canvas.rotate(rotation.F, canvas.width.F / 2F, canvas.height.F / 2F)
        val width = 56.75f.dpi()

        // The level bar sits 56.75dp to one side of the tap in rotated terms; if that would cross
        // the preview edge, the drawing is mirrored so the bar lands on the other side.
        val isOutOfCanvas = when (abs((rotation + 360) % 360)) {
            90 -> y + width >= getPreviewView().height
            180 -> x - width <= 0
            270 -> y - width <= 0
            else -> x + width >= getPreviewView().width
        }

        if (isOutOfCanvas) {
            canvas.scale(-1F, 1F, canvas.width.F / 2F, canvas.height.F / 2F)
        }

        // Clears the previous drawing, because the cache bitmap is reused.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)

        canvas.drawBitmap(frameBitmap, null,
                RectF(35.75f.dpi(), 35.75f.dpi(), 98.25f.dpi(), 98.25f.dpi()),
                paint)

        paint.strokeWidth = 2f
        // The tick moves along a track from 9.25dp to 124.75dp: af 100 puts it at the top, af 0 at
        // the bottom. With af 50, length is 57.75, so the gap around the tick runs from 55.25 to
        // 78.75.
        val length = 115.5f * (100 - af) / 100
        val top = 9.25f + length - 11.75f
        val btm = 9.25f + length + 11.75f

        // Each track segment is drawn only if it has length, so the tick can sit at either end.
        if (top > 9.25f)
            canvas
                    .drawLine(114.75f.dpi(), 9.25f.dpi(), 114.75f.dpi(), top.dpi(), paint)
        if (124.75f > btm)
            canvas
                    .drawLine(114.75f.dpi(), btm.dpi(), 114.75f.dpi(), 124.75f.dpi(), paint)

        canvas.drawBitmap(tickBitmap, null,
                RectF(105.5f.dpi(), (9.25f + length - 9.25f).dpi(),
                        124f.dpi(), (9.25f + length + 9.25f).dpi()),
                paint)

        val outCanvas = Canvas(outputBitmap).apply { drawColor(0, PorterDuff.Mode.CLEAR) }
        // Offsetting by half the cache size centers the indicator on the tap point.
        outCanvas.drawBitmap(focusRectBitmapCache,
                x - focusRectBitmapCache.width / 2, y - focusRectBitmapCache.height / 2,
                paint)

        focusRect.setImageBitmap(outputBitmap)

        if (drawRing) {
            // The pivot is in absolute pixels, so the indicator shrinks from 110% toward the tap
            // point.
            val scaleAnimation = ScaleAnimation(1.1F, 1.0F,
                    1.1F, 1.0F,
                    x, y)
            scaleAnimation.interpolator = OvershootInterpolator()
            scaleAnimation.duration = 500
            focusRect.startAnimation(scaleAnimation)
        }
    }

    fun scanMediaFile(uri: Uri) {
        // A detached fragment has no activity, so nothing is scanned. The MIME type may be null
        // for an unknown extension.
        activity?.let {
            val type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(uri.getFile().extension)
            MediaScannerConnection.scanFile(it.applicationContext,
                    arrayOf(uri.getFile().absolutePath),
                    arrayOf(type))
            {_, _ ->}
        }
    }
    //</editor-fold>
}
