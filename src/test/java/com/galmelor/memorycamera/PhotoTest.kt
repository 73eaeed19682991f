/*
 * Drives the camera screen's photo modes under Robolectric. openCamera prepares the device
 * (cameras, accelerometer, camera timestamp source, H.264 and AAC encoders, permissions) and
 * launches the app, and tapMode and selectMode move through the mode tabs. ShadowCapture adds
 * every takePicture call to a shared list before letting the real ImageCapture run, so a test can
 * later pull out the output file and the saved callback and report the save itself. That list and
 * ShadowRecorder.started live for the whole process and are cleared at the start of openCamera, so
 * each test must open the camera before reading them. PhotoTest covers ratio, flash, zoom, focus,
 * the timer countdown, rotation from the accelerometer and the square mode.
 */
package com.galmelor.memorycamera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.capture.NormalCameraFragment
import app.camera.capture.SquareCameraFragment
import app.camera.event.CameraUiEvent.CountDownEvent
import app.camera.preference.AppPreference
import app.gallery.PhotoViewHolder
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.example.AppHost
import java.io.File
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Keeps what the app hands to ImageCapture.takePicture, then lets CameraX take it. */
@Implements(value = ImageCapture::class, isInAndroidSdk = false)
class ShadowCapture {
    /**
     * Robolectric injects the ImageCapture instance this shadow belongs to, and the reflector call
     * below needs that instance to reach the class's own code.
     */
    @RealObject lateinit var real: ImageCapture

    /**
     * Records the options and callback before delegating, so a test can read options.file and call
     * onImageSaved itself.
     */
    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        taken += options to callback
        // Goes through the @Direct reflector to run ImageCapture's own takePicture. Calling
        // real.takePicture directly would land in this shadow method again and recurse.
        reflector(Real::class.java, real).takePicture(options, executor, callback)
    }

    @ForType(ImageCapture::class)
    interface Real {
        @Direct fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback)
    }

    /**
     * The list keeps calls in order. Because openCamera clears it, single() and size checks count
     * only the takePicture calls made since the last openCamera.
     */
    companion object { val taken = mutableListOf<Pair<ImageCapture.OutputFileOptions, ImageCapture.OnImageSavedCallback>>() }
}

/**
 * The camera screen from the app's start, the user allowing all but [denied]. The device also
 * tells its timestamp source and has an H.264 and an AAC encoder, which CameraX's recorder needs.
 */
fun openCamera(vararg denied: String): MainCameraActivity {
    // Resets the mode the screen opens in. The square test shows that taking a square photo stores
    // 1 here, so without this reset a later test would start in the square mode.
    MainCameraActivity.defaultIndex = 0
    ShadowCapture.taken.clear()
    ShadowRecorder.started.clear()
    // Registers the cameras, which the loop below then reads by the ids "0" and "1".
    AppHost.registerCameras()
    // The registered accelerometer is what AppHost.hold tilts in photoFollowsTheWayThePhoneIsHeld.
    AppHost.registerAccelerometer()
    val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    // Sets the realtime source on the shadow of the characteristics returned for ids "0" and "1"
    // only.
    for (id in listOf("0", "1")) Shadow.extract<ShadowCameraCharacteristics>(manager.getCameraCharacteristics(id))
        .set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
    // Adds one encoder for each type and names it by its MIME string. Both the codec info and its
    // capabilities are marked as encoders.
    for (mime in listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC)) {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
        // Only the AVC encoder gets surface input as its color format and one profile, High at
        // level 4. The AAC encoder keeps just its MIME type.
        if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) caps.setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface))
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel4 }))
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(true).setCapabilities(caps.build()).build())
    }
    // Grants the three permissions minus any in denied, then denies those explicitly. For example,
    // openCamera(RECORD_AUDIO) grants CAMERA and WRITE_EXTERNAL_STORAGE and denies RECORD_AUDIO.
    // With no arguments all three are granted and the deny call gets an empty array.
    AppHost.grantPermissions(*listOf(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE).minus(denied.toSet()).toTypedArray())
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*denied)
    // Marks the agreement as accepted, so the launch runs as a returning user's.
    AppPreference.hasAgreed = true
    AppHost.launch()
    // The cast fails with a ClassCastException if the activity the launch leads to is not the
    // camera screen. The three-second idle lets the camera bind before callers check
    // isCameraBound.
    return (AppHost.follow() as MainCameraActivity).also { AppHost.idle(3000) }
}

/** Taps the tab of the mode at [position] in the tab strip. */
fun MainCameraActivity.tapMode(position: Int) {
    // The tab strip's first child is a RecyclerView of PhotoViewHolder rows. Only rows currently
    // laid out are searched, and first throws NoSuchElementException when no visible tab's text
    // equals PhotoViewHolder.items[position].
    val tabs = binding.tabLayout.getChildAt(0) as RecyclerView
    (0 until tabs.childCount).map { (tabs.getChildViewHolder(tabs.getChildAt(it)) as PhotoViewHolder).textView }
        .first { it.text == PhotoViewHolder.items[position] }.performClick()
    // Gives the new mode's fragment time to start before callers read currentFragment.
    AppHost.idle(3000)
}

/** Taps the tab strip's tabs one after another up to the mode at [index]. */
fun MainCameraActivity.selectMode(index: Int) {
    // Walks tab by tab starting at 1. With index 0 the range is empty, nothing is tapped, and the
    // check only confirms the pager is still at 0.
    for (position in 1..index) tapMode(position)
    assertEquals(index, binding.viewPager.currentItem)
}

/**
 * True only when the file sits directly in the view model's folder and its name is PhoneCamera_
 * followed by digits, dashes or underscores, then the extension. With "jpg", PhoneCamera_1-2_3.jpg
 * matches and PhoneCamera_a.jpg does not.
 */
fun isPicture(file: File, activity: MainCameraActivity, ext: String) =
    file.parent == activity.viewModel.getFolder() && file.name.matches(Regex("PhoneCamera_[-_0-9]+\\.$ext"))

/**
 * ShadowCapture must be listed here, or takePicture calls would not be recorded in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCapture::class, ShadowRecorder::class])
class PhotoTest {
    // Returns the view finder's ConstraintLayout ratio string, such as "1:1", or the window's own
    // "width:height" in the full-screen ratio.
    private fun NormalCameraFragment.aspect() = (binding.viewFinder.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio
    // Returns the width over height of the crop CameraX reports for the capture; "3:4" gives 0.75.
    // It throws if imageCapture or its resolution info is null.
    private fun NormalCameraFragment.crop() = imageCapture!!.resolutionInfo!!.cropRect.run { width() / height().toFloat() }

    @Test
    fun photo() {
        val activity = openCamera()
        val b = activity.binding
        val f = activity.currentFragment as NormalCameraFragment
        assertTrue(f.isCameraBound())
        val decor = activity.window.decorView
        // Each ratio tap moves to the next ratio in this order. Full screen uses the window's size
        // with a 9:16 crop (0.5625), then comes 1:1, then 3:4 (0.75).
        for ((aspect, crop) in listOf("${decor.width}:${decor.height}" to 9 / 16f, "1:1" to 1f, "3:4" to 0.75f)) {
            b.funcRatio.performClick()
            AppHost.idle(1000)
            assertEquals(aspect, f.aspect())
            assertEquals(crop, f.crop(), 0.01f)
        }
        // One flash tap sets auto both in the fragment's config and on the ImageCapture use case.
        b.funcFlash.performClick()
        assertEquals(ImageCapture.FLASH_MODE_AUTO, f.config.cameraFlash)
        assertEquals(ImageCapture.FLASH_MODE_AUTO, f.imageCapture!!.flashMode)
        b.funcZoom.performClick()
        // Lets the zoom change reach CameraX's zoom state before the test reads it; config zoom 1
        // shows as linear zoom 0.5.
        AppHost.idle(200)
        assertEquals(1, f.config.zoom)
        assertEquals(0.5f, f.cameraInfo!!.zoomState.value!!.linearZoom)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point make a tap. The fragment keeps that point as its
        // focus and shows the focus frame drawable.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            f.binding.viewFinder.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 120f, 0))
        assertEquals(100f to 120f, f.focusX to f.focusY)
        assertNotNull(f.binding.focusRect.drawable)

        // Timer 3: back during the countdown cancels it; the next countdown takes the picture.
        val shown = mutableListOf<Triple<Int, Long, Any>>()
        // Records each countdown event with the uptime it arrived at. It also keeps the countdown
        // view's text for counts of 0 or more, and the event's animate flag for the negative
        // markers. The observer stays registered for the rest of the test.
        activity.viewModel.uiEventLiveData.observeForever {
            if (it is CountDownEvent) shown += Triple(it.countDown, SystemClock.uptimeMillis(), if (it.countDown >= 0) b.timerCountdown.text.toString() else it.animate)
        }
        b.funcTimer.performClick()
        b.timer3s.performClick()
        b.shutter.performClick()
        AppHost.idle(2500)
        activity.onBackPressed()
        // The countdown starts with -1 and shows 3 and 2 within the 2.5 seconds idled. Back then
        // ends it with -2, whose animate flag is false, so no 1 or 0 follows.
        assertEquals(listOf(-1, 3, 2, -2), shown.map { it.first })
        assertEquals(false, shown.last().third)
        assertEquals(View.GONE, b.timerCountdown.visibility)
        AppHost.idle(3000)
        // Three more seconds pass with no capture, so the cancelled countdown never fires later.
        assertTrue(ShadowCapture.taken.isEmpty())
        shown.clear()
        b.shutter.performClick()
        AppHost.idle(1500)
        // A capture fling during the countdown starts no second one.
        activity.dispatchPendingCapture()
        // Idles past the rest of the three-second countdown.
        AppHost.idle(3500)
        assertEquals(listOf(-1, 3, 2, 1, 0, -2), shown.map { it.first })
        assertEquals(listOf("3", "2", "1", "0"), shown.subList(1, 5).map { it.third })
        // Each event from -1 through 0 comes about a second after the previous one, within 100 ms,
        // and -2 arrives at the same uptime as 0.
        for (i in 1..4) assertEquals(1000.0, (shown[i].second - shown[i - 1].second).toDouble(), 100.0)
        assertEquals(shown[4].second, shown[5].second)
        // single() fails if the fling started a second capture.
        val file = ShadowCapture.taken.single().first.file!!
        assertTrue(isPicture(file, activity, "jpg"))

        // The JPEG the stand-in camera cannot make: CameraX reports it saved.
        val uri = Uri.fromFile(file)
        // Calls the recorded callback with the file's Uri, after which the app scans the file,
        // publishes the Uri and tags the thumbnail with it.
        ShadowCapture.taken.single().second.onImageSaved(ImageCapture.OutputFileResults(uri))
        AppHost.idle(100)
        // Set equality also proves that no other path was scanned.
        assertEquals(setOf(file.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(uri, activity.viewModel.uriLiveData.value)
        assertEquals(uri, b.thumbnailView.tag)

        // Back with no countdown running is not the fragment's: the screen closes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun photoFollowsTheWayThePhoneIsHeld() {
        val activity = openCamera()
        val f = activity.currentFragment as NormalCameraFragment
        // Gravity along +x maps to ROTATION_90, along -x to ROTATION_270, and along +y to
        // ROTATION_0. Each shutter click must apply the rotation to targetRotation.
        for ((x, y, rotation) in listOf(Triple(9.81f, 0f, Surface.ROTATION_90), Triple(-9.81f, 0f, Surface.ROTATION_270), Triple(0f, 9.81f, Surface.ROTATION_0))) {
            AppHost.hold(x, y)
            activity.binding.shutter.performClick()
            assertEquals(rotation, f.imageCapture!!.targetRotation)
        }
        // Three holds give one capture each, three in all.
        assertEquals(3, ShadowCapture.taken.size)
    }

    @Test
    fun square() {
        val activity = openCamera()
        activity.selectMode(1)
        val f = activity.currentFragment as SquareCameraFragment
        assertTrue(f.isCameraBound())
        // The ratio is checked before each of two taps. This proves the ratio button leaves the
        // square mode at 1:1, both at the start and after the first tap.
        repeat(2) {
            assertEquals("1:1", f.aspect())
            assertEquals(1f, f.crop(), 0.01f)
            activity.binding.funcRatio.performClick()
            AppHost.idle(1000)
        }
        activity.binding.shutter.performClick()
        val (options, callback) = ShadowCapture.taken.single()
        assertTrue(isPicture(options.file!!, activity, "jpg"))
        callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(options.file)))
        AppHost.idle(100)
        assertEquals(Uri.fromFile(options.file), activity.binding.thumbnailView.tag)
        // Taking a square picture stores the square mode's position, 1, as the default, which is
        // why openCamera resets it.
        assertEquals(1, MainCameraActivity.defaultIndex)
    }
}
