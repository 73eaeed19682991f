/*
 * Drives the main camera screen under Robolectric. Each test launches the activity through open(),
 * then clicks binding views or posts view-model events, and asserts on visibility, text, drawable
 * levels and the fragment's config. open() must run first because it sets the starting mode,
 * cameras, permissions and agreement before the launch, and stores the activity in a. Mode changes
 * are checked with switched(), which calls streams() to fake the preview's first frame, since the
 * key guard view only detaches after the preview reports streaming. freshSettings clears the timer
 * and lens preferences the second test stores.
 */
package com.galmelor.memorycamera

import android.Manifest
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.SystemClock
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.camera.config.RecordState
import app.camera.event.CameraUiEvent
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.activity.CameraSettingActivity
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.activity.PhotoGalleryActivity
import com.galmelor.memorycamera.example.AppHost
import mediastore.MediaStoreProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {
    /**
     * Set by open() from the activity AppHost follows to; reading it before open() throws, since
     * it is lateinit.
     */
    private lateinit var a: MainCameraActivity
    /**
     * A getter rather than a stored value, so each access reads the binding of the current a.
     */
    private val b get() = a.binding

    /**
     * defaultIndex is a companion field read at launch, so it must be written before
     * AppHost.launch(); the default 0 is the first tab, which the tests see as viewPager item 0.
     */
    private fun open(mode: Int = 0) {
        MainCameraActivity.defaultIndex = mode
        AppHost.registerCameras()
        AppHost.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppPreference.hasAgreed = true
        AppHost.launch()
        a = AppHost.follow() as MainCameraActivity
        // Two seconds of idle time let the launched screen finish its startup work before any
        // assertion runs.
        AppHost.idle(2000)
    }

    /**
     * Reads labels from the first child of tabLayout, which the cast requires to be a
     * RecyclerView. Only laid-out children are returned, so the test sees two labels while the
     * adapter holds five items.
     */
    private fun tabs() = (b.tabLayout.getChildAt(0) as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as TextView } }

    /**
     * Throws NoSuchElementException when no laid-out tab has exactly that text.
     */
    private fun tab(name: String) = tabs().first { it.text == name }

    // The device's part: the current mode's preview gets its first frame (Robolectric's capture
    // session delivers none); the fragment then reports its camera ready.
    @Suppress("UNCHECKED_CAST")
    private fun streams() {
        // Reflection reaches PreviewView's private stream-state LiveData; it needs currentFragment
        // to be non-null and throws if the field is not found.
        val field = PreviewView::class.java.getDeclaredField("mPreviewStreamStateLiveData").apply { isAccessible = true }
        (field.get(a.currentFragment!!.getPreviewView()) as MutableLiveData<PreviewView.StreamState>).value = PreviewView.StreamState.STREAMING
        AppHost.idle(1000)
    }

    /**
     * Confirms a switch: the page index matches, the key guard view stays attached until streams()
     * runs, then detaches, and the snapshot view is GONE.
     */
    private fun switched(mode: Int) {
        assertEquals(mode, b.viewPager.currentItem)
        assertNotNull(a.keyGuardView.parent)
        streams()
        assertNull(a.keyGuardView.parent)
        assertEquals(View.GONE, b.snapshot.visibility)
    }

    @Test
    fun modesSettingsAndThumbnail() {
        val file = File.createTempFile("newest", ".jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        Robolectric.buildContentProvider(MediaStoreProvider::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY }).get()
            .add(file, "image/jpeg", 1000L)
        open()
        assertEquals(5, b.tabLayout.adapter!!.itemCount)
        assertEquals(0, b.viewPager.currentItem)
        assertEquals(listOf("Photo", "Square"), tabs().map { it.text.toString() })
        tab("Square").performClick()
        AppHost.idle(1000)
        switched(1)

        // A fake drag of -80 px on the tab strip moves one mode forward, from 1 to 2.
        b.tabLayout.beginFakeDrag()
        b.tabLayout.fakeDragBy(-80f)
        b.tabLayout.endFakeDrag()
        AppHost.idle(1000)
        switched(2)

        val preview = a.currentFragment!!.getPreviewView()
        val t = SystemClock.uptimeMillis()
        // A leftward swipe on the preview, from x 200 to 50 over 20 ms, advances one more mode, to
        // 3, and tabLayout's own currentItem follows.
        for ((dt, action, x) in listOf(Triple(0, MotionEvent.ACTION_DOWN, 200f), Triple(10, MotionEvent.ACTION_MOVE, 150f), Triple(20, MotionEvent.ACTION_UP, 50f))) {
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 200f, 0))
        }
        AppHost.idle(1000)
        switched(3)
        assertEquals(3, b.tabLayout.currentItem)

        b.funcSetting.performClick()
        // The started activity is read from the application's queue of started intents rather than
        // by launching it.
        assertEquals(CameraSettingActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertEquals(Uri.parse("content://media/external/file/1"), b.thumbnailView.tag)
        assertNotNull(b.thumbnailView.drawable)
        b.thumbnailView.performClick()
        assertEquals(PhotoGalleryActivity::class.java, AppHost.follow()!!.javaClass)
    }

    @After
    fun freshSettings() {
        // Runs after each test so stored timer and lens values don't leak into the next one.
        AppPreference.cameraTimer = 0; AppPreference.cameraLens = 0
    }

    /**
     * Flash, ratio and timer drawable levels followed by the zoom text, so one assertion compares
     * a list such as [2, 0, 3, "2x"].
     */
    private fun indicators() = listOf(b.funcFlash, b.funcRatio, b.funcTimer).map { it.drawable.level } + b.funcZoom.text.toString()

    @Test
    fun controlsChangeIndicatorsAndReachTheMode() {
        // Settings' timer "3 seconds" and default zoom "Wide angle", stored before the launch.
        AppPreference.cameraTimer = 3
        AppPreference.cameraLens = 1
        open()
        // With the stored timer 3 and lens 1, the indicators read flash 2, ratio 0, timer 3 and
        // zoom "2x".
        assertEquals(listOf(2, 0, 3, "2x"), indicators())
        b.funcFlash.performClick() // auto
        assertEquals(listOf(0, 0), listOf(b.funcFlash.drawable.level, a.currentFragment!!.getCurrentConfig().cameraFlash))
        b.funcFlash.performClick() // on
        b.funcRatio.performClick()
        AppHost.idle(1000)
        b.funcZoom.performClick()
        b.funcTimer.performClick()
        assertEquals(View.VISIBLE, b.timerLayout.visibility)
        b.timer10s.performClick()
        assertEquals(View.GONE, b.timerLayout.visibility)
        // After flash on, one ratio click, one zoom click and the 10 s timer, the indicators read
        // [1, 1, 10, "3x"], while the config stores zoom 2 for "3x".
        assertEquals(listOf(1, 1, 10, "3x"), indicators())
        with(a.currentFragment!!.getCurrentConfig()) { assertEquals(listOf(1, 1, 10, 2), listOf(cameraFlash, ratio, timer, zoom)) }

        // The Square mode shows its own config and counts down from the stored 3 seconds.
        tab("Square").performClick()
        AppHost.idle(1000)
        streams()
        assertEquals(listOf(2, 2, 3, "2x"), indicators())
        val countdown = mutableListOf<Int>()
        // observeForever needs no lifecycle owner; only CountDownEvent values are kept.
        a.viewModel.uiEventLiveData.observeForever { if (it is CameraUiEvent.CountDownEvent) countdown += it.countDown }
        b.shutter.performClick()
        AppHost.idle(1500)
        a.onBackPressed()
        // The expected order is -1 when the countdown starts, 3 for the stored seconds, and -2
        // when back is pressed.
        assertEquals(listOf(-1, 3, -2), countdown)

        tab("Video").performClick()
        AppHost.idle(1000)
        streams()
        b.modeButton.performClick()
        AppHost.idle(1000)
        streams()
        // One click on the mode button in Video mode swaps its drawable to fab_2k_block.
        assertEquals(R.drawable.fab_2k_block, shadowOf(b.modeButton.drawable).createdFromResId)

        tab("Short video").performClick()
        AppHost.idle(1000)
        streams()
        b.funcShortVideoCountDown.performClick()
        assertEquals("15s", b.funcShortVideoCountDown.text)
        // One click moves the short-video limit to 15, shown as "15s" and stored as timerShort.
        assertEquals(15, a.currentFragment!!.getCurrentConfig().timerShort)
    }

    @Test
    fun countdownAndRecordingEvents() {
        open()
        val events = a.viewModel.uiEventLiveData
        // Events are posted straight to the LiveData, bypassing the fragment; -1 shows the
        // countdown and hides the settings button.
        events.value = CameraUiEvent.CountDownEvent(-1)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.timerCountdown.visibility, b.funcSetting.visibility))
        events.value = CameraUiEvent.CountDownEvent(3)
        assertEquals("3", b.timerCountdown.text)
        assertEquals(false, b.shutter.isEnabled)
        // -2 hides the countdown again and re-enables the shutter that a running count disabled.
        events.value = CameraUiEvent.CountDownEvent(-2, false)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.timerCountdown.visibility, b.funcSetting.visibility))
        assertEquals(true, b.shutter.isEnabled)

        events.value = CameraUiEvent.VideoRecordEvent(RecordState.RECORDING)
        // 75 seconds is rendered as minutes and seconds, "01:15".
        events.value = CameraUiEvent.VideoRecordTimeChangedEvent(75)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.recordingTimer.visibility, b.tabLayout.visibility))
        assertEquals("01:15", b.recordingTimer.text)
        // A fling while recording leaves the mode alone.
        events.value = CameraUiEvent.FlingGestureEvent(null, null, -5000f, 0f)
        AppHost.idle(500)
        assertEquals(0, b.viewPager.currentItem)
        events.value = CameraUiEvent.VideoRecordEvent(RecordState.IDLE)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.recordingTimer.visibility, b.tabLayout.visibility))

        // Progress 0 then 40 shows the ring at 40; 100 makes it INVISIBLE.
        events.value = CameraUiEvent.ShortVideoRecordTimeChangedEvent(0)
        events.value = CameraUiEvent.ShortVideoRecordTimeChangedEvent(40)
        assertEquals(listOf(View.VISIBLE, 40), listOf(b.circleProgressBar.visibility, b.circleProgressBar.progress))
        events.value = CameraUiEvent.ShortVideoRecordTimeChangedEvent(100)
        assertEquals(View.INVISIBLE, b.circleProgressBar.visibility)
    }
}
