/*
 * onCreate builds the screen: the mode pager, whose fragments come from FragmentFactory and which
 * the user cannot swipe, and the tab pager of mode names, kept on the same position through two
 * page callbacks. Control clicks go to CameraControlClickListener with each view's index as its
 * action, and the view model's LiveData feed the observers that react to camera events, readiness
 * and the thumbnail. A fragment lifecycle callback shows the indicators of whichever mode resumes,
 * and the orientation listener, enabled between onResume and onPause, passes the holding angle to
 * the current mode. The companion's defaultIndex outlives the activity, so the next screen opens
 * on the last mode captured in.
 */
package com.galmelor.memorycamera.activity

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.camera.CameraViewModel
import app.camera.capture.FocusOverlayFragment
import app.camera.capture.FragmentFactory
import app.camera.config.CameraSettings
import app.camera.event.CameraEvent
import app.camera.mode.CaptureMode
import app.camera.preference.AppPreference
import app.camera.ui.CameraEventObserver
import app.camera.ui.CameraLayoutObserver
import app.camera.ui.LoadAdCoroutine
import app.camera.ui.MainCameraLongClickListener
import app.camera.ui.MainCameraPageChangeListener
import app.camera.ui.MainCameraTabSelector
import app.camera.ui.ThumbnailBitmapObserver
import app.camera.ui.ThumbnailUriObserver
import app.camera.ui.checkAppUpdate
import app.camera.ui.updateThumbnailCoroutine
import app.gallery.PhotoAdapter
import app.gallery.PhotoViewHolder
import app.ui.binding.CameraViewState
import com.galmelor.memorycamera.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.CameraControlClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The camera screen: a pager of capture modes under a tab strip, the controls, the thumbnail of
 * the newest media, and the countdown and recording displays.
 */
class MainCameraActivity : AppCompatActivity() {

    /**
     * What the splash ad's listener reports to LoadAdCoroutine.
     */
    sealed class CaptureResult {
        data class DefaultResult(val value: Any?) : CaptureResult()
        data class ErrorResult(val error: Any?) : CaptureResult()
        data class CallbackResult(val splashAd: Any?, val adInfo: Any?) : CaptureResult()
        data class ListenerResult(val splashAd: Any?, val adInfo: Any?) : CaptureResult()
        data class ValueCallbackResult(val splashAd: Any?, val adInfo: Any?) : CaptureResult()
    }

    companion object {
        /**
         * The request code given to requestPermissions; onRequestPermissionsResult does not
         * compare against it.
         */
        private const val REQUEST_PERMISSIONS = 1

        // The mode the pager opens on: the mode of the last capture.
        @JvmField
        var defaultIndex = 0

        /**
         * Sets the timer indicator and hides the timer options; bit 2 of mask stands for an
         * omitted notify, which then sends the timer to the current mode.
         */
        @JvmStatic
        fun applyTimerMode(activity: MainCameraActivity, seconds: Int, notify: Boolean, mask: Int) {
            with(activity.binding) {
                // The drawable level is the number of seconds, so a 3-second timer selects level
                // 3.
                funcTimer.setImageLevel(seconds)
                funcTimer.visibility = View.VISIBLE
                timerLayout.visibility = View.GONE
                timerLayoutHorizontal.visibility = View.GONE
            }
            // and binds tighter than !=, so this is (mask and 2) != 0: mask 2 with notify false
            // still sends the event, mask 0 with notify false does not.
            if (mask and 2 != 0 || notify) {
                activity.currentFragment?.onCameraEvent(CameraEvent.TimerClickEvent(seconds))
            }
        }

        /**
         * While recording the controls are hidden and the elapsed time shows, at the side when
         * the screen is horizontal.
         */
        @JvmStatic
        fun updateRecordingUi(activity: MainCameraActivity, on: Boolean) {
            with(activity) {
                for (view in lockableViews) {
                    view.visibility = if (on) View.GONE else View.VISIBLE
                }
                // Both timer views are hidden first, so at most the one picked below shows.
                binding.recordingTimer.visibility = View.GONE
                binding.recordingTimerHorizontal.visibility = View.GONE
                recordingTimerView = if (!on) null else if (isHorizontal) binding.recordingTimerHorizontal else binding.recordingTimer
                recordingTimerView?.apply {
                    // With the format's UTC zone, Date(0) reads 00:00 whatever the device's time
                    // zone.
                    text = timeFormat.format(Date(0))
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val binding: CameraViewState by lazy { CameraViewState.inflate(layoutInflater) }
    val viewModel: CameraViewModel by viewModels()

    /**
     * In enum declaration order; a pager position is an index into this list.
     */
    val captureModes: List<CaptureMode> = CaptureMode.values().toList()

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, which is the position here, so
     * item 2 is found as "f2"; null before that page's fragment exists.
     */
    val currentFragment: FocusOverlayFragment?
        get() = supportFragmentManager.findFragmentByTag("f${binding.viewPager.currentItem}") as? FocusOverlayFragment

    // The video qualities the resolution control cycles through; 0 (4K) only where supported.
    val resolutionOptions: List<Int> by lazy {
        // Read once, on first access, so the camera chosen at that moment decides the list: a back
        // camera without 4K gives 1, 2, 3, and resolutionIndex 0 then means 1.
        val is4KSupported = if (CameraSettings.defaultCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            AppPreference.cameraFrontIsSupportVideo4K
        } else {
            AppPreference.cameraBackIsSupportVideo4K
        }
        if (is4KSupported) listOf(0, 1, 2, 3) else listOf(1, 2, 3)
    }

    // Index into resolutionOptions of the video quality in use.
    @JvmField
    var resolutionIndex = 0

    /**
     * Replaced in onCreate by the saved preference.
     */
    @JvmField
    var shortVideoLength = 6

    // The controls the user has changed on this screen.
    @JvmField
    val pendingFiles = mutableListOf<String>()

    /**
     * Zero-based; formatZoomLabel adds 1, so level 0 reads 1x.
     */
    @JvmField
    var zoomLevel = 0

    /**
     * Set in onCreate from the configuration; it decides which timer and recording views are used.
     */
    @JvmField
    var isHorizontal = false

    // The way the phone is held, in the degrees the modes read: 0, 90, 180 or -90.
    var rotation = 0

    val orientationListener: OrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Reported when the device lies flat, and skipped so the last rotation stands.
                if (orientation == ORIENTATION_UNKNOWN) return
                // Angles round to the nearest quarter turn: 100 gives -90, 200 gives 180, 300
                // gives 90, and 30 or 330 give 0, with 45 the first value to give -90.
                val degrees = when (orientation) {
                    in 45..134 -> -90
                    in 135..224 -> 180
                    in 225..314 -> 90
                    else -> 0
                }
                // The current mode hears only changes, not each sensor reading.
                if (degrees != rotation) {
                    rotation = degrees
                    currentFragment?.setRotation(degrees)
                }
            }
        }
    }

    // Set while recording or counting down: fling gestures are ignored.
    var isPaused = false

    /**
     * True from the permission request until its result arrives, whatever that result is.
     */
    var awaitingPermission = false

    var mediaJob: Job? = null

    val appKey = "camera_splash"

    /**
     * A duration in milliseconds formats as minutes and seconds, so Date(65000) reads 01:05;
     * minutes wrap after 59.
     */
    val timeFormat = SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Null when not recording; otherwise the one recording timer that is visible.
     */
    var recordingTimerView: TextView? = null

    /**
     * Hidden while recording; the shutter is not listed, so it stays visible.
     */
    val lockableViews: List<View> by lazy {
        with(binding) {
            listOf(tabLayout, thumbnailView, funcSetting, funcFlash, funcRatio, funcTimer, funcZoom, modeButton)
        }
    }

    // Laid over the screen while the snapshot transition runs, so it takes every touch.
    val keyGuardView: View by lazy { View(this).apply { isClickable = true } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        isHorizontal = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = captureModes.size
            override fun createFragment(position: Int): Fragment =
                FragmentFactory.createFragment(FragmentFactory.FragmentType.CAPTURE, captureModes[position])
        }
        // Modes change through the tab strip and the fling gesture, with the snapshot transition.
        binding.viewPager.isUserInputEnabled = false
        // Opens on the mode of the last capture without a page animation.
        binding.viewPager.setCurrentItem(defaultIndex, false)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Moves the tab strip to match whenever the mode pager changes page.
                binding.tabLayout.currentItem = position
            }
        })

        // Names follow captureModes' order, so tab i names the mode at pager position i.
        val names = captureModes.map {
            getString(when (it) {
                CaptureMode.camera -> R.string.camera_mode_camera
                CaptureMode.square -> R.string.camera_mode_square
                CaptureMode.video -> R.string.camera_mode_video
                CaptureMode.short_video -> R.string.camera_mode_short_video
                CaptureMode.gpu_video -> R.string.camera_mode_gpu_video
            })
        }
        // A shared list, cleared first so recreating the activity does not add the names twice.
        PhotoViewHolder.items.clear()
        PhotoViewHolder.items.addAll(names)
        binding.tabLayout.adapter = PhotoAdapter(MainCameraTabSelector(this)).apply {
            selectedPosition = defaultIndex
            submitList(names)
        }
        // The neighbouring tab names show beside the selected one.
        (binding.tabLayout.getChildAt(0) as RecyclerView).apply {
            // A third of the screen width goes to each side, 360 pixels on a 1080-pixel screen,
            // and with clipToPadding off the neighbouring names draw in that padding.
            setPadding(resources.displayMetrics.widthPixels / 3, 0, resources.displayMetrics.widthPixels / 3, 0)
            clipToPadding = false
        }
        binding.tabLayout.setCurrentItem(defaultIndex, false)
        binding.tabLayout.registerOnPageChangeCallback(MainCameraPageChangeListener(this))

        with(binding) {
            // A view's index in this list is the action code its listener receives, from
            // overlayView at 0 to thumbnailView at 17, so reordering the list changes what each
            // control does.
            listOf(
                overlayView, funcSetting, funcFlash, funcRatio, funcTimer,
                timerOff, timerOffHorizontal, timer3s, timer3sHorizontal,
                timer5s, timer5sHorizontal, timer10s, timer10sHorizontal,
                funcZoom, funcShortVideoCountDown, modeButton, shutter, thumbnailView
            ).forEachIndexed { action, view -> view.setOnClickListener(CameraControlClickListener(action, this@MainCameraActivity)) }
            shutter.setOnLongClickListener(MainCameraLongClickListener(this@MainCameraActivity))
        }
        shortVideoLength = AppPreference.cameraTimerShortVideo
        // Any length other than 30 or 15 shows the 6-second label.
        binding.funcShortVideoCountDown.text = getString(when (shortVideoLength) {
            30 -> R.string.short_video_30s
            15 -> R.string.short_video_15s
            else -> R.string.short_video_6s
        })
        // Only the shown mode is resumed: the indicators and the device's state follow it.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (f is FocusOverlayFragment) showMode(f)
            }
        }, false)

        // Observed with this activity as owner, so the observers receive values only while it is
        // started.
        viewModel.uiEventLiveData.observe(this, CameraEventObserver(this))
        viewModel.cameraReadyLiveData.observe(this, CameraLayoutObserver(this))
        viewModel.uriLiveData.observe(this, ThumbnailUriObserver(this))
        viewModel.frameLiveData.observe(this, ThumbnailBitmapObserver(this))

        // Loads the thumbnail on the IO dispatcher so disk access stays off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { updateThumbnailCoroutine(this@MainCameraActivity) }

        // Only the permissions not yet granted are requested, and none if all are held.
        val missing = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            requestPermissions(missing)
        }

        // The ad loading and the update check both run in lifecycleScope and end with the
        // activity.
        lifecycleScope.launch { LoadAdCoroutine(this@MainCameraActivity)() }
        checkAppUpdate(this)
    }

    override fun onResume() {
        super.onResume()
        // The rotation is tracked only while the screen is in the foreground.
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    /**
     * Sets the indicators from the config of the mode that became current, and hands it the
     * device's orientation and the short-video length.
     */
    fun showMode(fragment: FocusOverlayFragment) {
        val config = fragment.getCurrentConfig()
        binding.funcFlash.setImageLevel(config.cameraFlash)
        binding.funcRatio.setImageLevel(config.ratio)
        binding.funcTimer.setImageLevel(config.timer)
        zoomLevel = config.zoom
        binding.funcZoom.text = formatZoomLabel(zoomLevel)
        // The orientation listener tells the current mode only of changes, so a mode that resumes
        // later gets the present rotation here.
        fragment.setRotation(rotation)
        fragment.onCameraEvent(CameraEvent.ShortVideoLengthEvent(shortVideoLength))
    }

    fun requestPermissions(permissions: List<String>) {
        awaitingPermission = true
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), REQUEST_PERMISSIONS)
    }

    /**
     * The results are not examined; any outcome clears the flag.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        awaitingPermission = false
    }

    override fun onBackPressed() {
        // A mode that consumes the back press returns true; with no current mode, or false, the
        // activity handles it.
        if (currentFragment?.handleBackPress() != true) {
            super.onBackPressed()
        }
    }

    /**
     * Captures in the current mode.
     */
    fun dispatchPendingCapture() {
        currentFragment?.onShutterClicked()
    }

    fun formatZoomLabel(level: Int) = "${level + 1}x"

    /**
     * Flashes the black overlay over the preview, as a shutter.
     */
    fun animateBlackOverlay() {
        // The overlay fades in over 100 ms, fades out over another 100 ms, and then leaves the
        // layout.
        binding.overlayView.run {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(100).withEndAction {
                animate().alpha(0f).setDuration(100).withEndAction { visibility = View.GONE }
            }
        }
    }

    /**
     * The screen opens on the mode of the last capture.
     */
    fun setCaptureMode(mode: CaptureMode) {
        // captureModes lists all enum values, so the index is found; it takes effect the next time
        // the activity is created.
        defaultIndex = captureModes.indexOf(mode)
    }

    fun onPictureSaved(mode: CaptureMode) = setCaptureMode(mode)

    fun onCaptureCompleted(mode: CaptureMode) = setCaptureMode(mode)
}
