/*
 * Robolectric tests of video and short-video recording on the camera screen. ShadowRecorder
 * intercepts PendingRecording.start, adds each output file and listener to a shared companion
 * list, and then runs the real start. Tests can later hand that listener a finalize event built by
 * savedEvent. video covers a denied audio permission, the request on the shutter tap, the grant,
 * recording and timer events, saving with a media scan, HD rebinding and the torch. The two
 * short-video tests cover the time limit, the circular progress and stopping by tap; they expect
 * the started list to begin empty.
 */
package com.galmelor.memorycamera

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Surface
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Quality
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import app.camera.capture.TimerVideoFragment
import app.camera.capture.VideoCameraFragment
import app.camera.config.RecordState
import app.camera.event.CameraUiEvent
import com.galmelor.memorycamera.example.AppHost
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Keeps the output and listener of each recording the app starts, then lets CameraX start it. */
@Implements(value = PendingRecording::class, isInAndroidSdk = false)
class ShadowRecorder {
    /**
     * The PendingRecording being shadowed, injected by Robolectric before start is called.
     */
    @RealObject lateinit var real: PendingRecording

    @Implementation
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        // The reflector reaches the real getOutputOptions, and the @Direct start calls the real
        // method instead of this shadow, which would otherwise recurse into itself.
        val pending = reflector(Real::class.java, real)
        // The cast assumes the app records to a FileOutputOptions; any other output type would
        // throw here.
        started += pending.getOutputOptions() as FileOutputOptions to listener
        return pending.start(executor, listener)
    }

    @ForType(PendingRecording::class)
    interface Real {
        fun getOutputOptions(): OutputOptions
        @Direct fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording
    }

    /**
     * One list shared by every recording in the run; tests read it with single() or size.
     */
    companion object { val started = mutableListOf<Pair<FileOutputOptions, Consumer<VideoRecordEvent>>>() }
}

/** What CameraX reports when a recording has been saved at [uri]; its factories are package-private. */
fun savedEvent(options: OutputOptions, uri: Uri): VideoRecordEvent {
    // Calls the first static method with that name, ignoring overloads, after making it
    // accessible; invoke passes null as the receiver, so the method must be static.
    fun call(type: Class<*>, name: String, vararg args: Any?) = type.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(null, *args)
    // Stats with zero duration and zero bytes, plus an active audio state carrying no error.
    val stats = call(RecordingStats::class.java, "of", 0L, 0L, call(AudioStats::class.java, "of", AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L))
    // A finalize event for the given options whose output URI is the saved file.
    return call(VideoRecordEvent::class.java, "finalize", options, stats, call(OutputResults::class.java, "of", uri)) as VideoRecordEvent
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCapture::class, ShadowRecorder::class])
class VideoTest {
    @Test
    fun video() {
        val activity = openCamera(RECORD_AUDIO)
        // The user's "deny" on the dialog the screen opened with.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        // After the denial the screen no longer waits for a permission answer.
        assertFalse(activity.awaitingPermission)
        AppHost.hold(9.81f, 0f) // right side up, handed to the mode that becomes current
        // Mode 2 is the one whose fragment is a VideoCameraFragment.
        activity.selectMode(2)
        val f = activity.currentFragment as VideoCameraFragment
        val b = activity.binding
        val events = mutableListOf<CameraUiEvent>()
        activity.viewModel.uiEventLiveData.observeForever { events += it }

        // Without audio permission the shutter only asks for RECORD_AUDIO; no recording starts and
        // no record event is sent.
        b.shutter.performClick()
        assertTrue(activity.awaitingPermission)
        assertEquals(listOf(RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(ShadowRecorder.started.isEmpty() && events.none { it is CameraUiEvent.VideoRecordEvent })

        AppHost.grantPermissions(RECORD_AUDIO)
        b.shutter.performClick()
        // Exactly one event comes before RECORDING in the list, so its index is 1.
        assertEquals(CameraUiEvent.VideoRecordEvent(RecordState.RECORDING), events[1])
        assertTrue(isPicture(ShadowRecorder.started.single().first.file, activity, "mp4"))
        // Holding the device upright must give the video capture a target rotation of ROTATION_90.
        assertEquals(Surface.ROTATION_90, f.videoCapture!!.targetRotation)
        AppHost.idle(12000)
        // The first three timer values must be 0, 1 and 2. The label shows the last value as
        // "00:%02d", so 11 becomes "00:11".
        val seconds = events.filterIsInstance<CameraUiEvent.VideoRecordTimeChangedEvent>().map { it.elapsedMillis }
        assertEquals(listOf(0L, 1L, 2L), seconds.take(3))
        assertEquals("00:%02d".format(seconds.last()), activity.recordingTimerView!!.text)
        assertTrue(b.shutter.isSelected && b.recordingTimer.visibility == View.VISIBLE)
        // The second shutter tap stops recording: the last event is IDLE and the timer is hidden.
        b.shutter.performClick()
        assertEquals(CameraUiEvent.VideoRecordEvent(RecordState.IDLE), events.last())
        assertEquals(View.GONE, b.recordingTimer.visibility)

        // The frames the stand-in camera cannot give: CameraX reports the file saved.
        val (options, listener) = ShadowRecorder.started.single()
        val uri = Uri.fromFile(options.file)
        // Handing the saved event to the stored listener drives the app's save path: the file is
        // passed to the media scanner and the thumbnail is tagged with its URI.
        listener.accept(savedEvent(options, uri))
        AppHost.idle(100)
        assertEquals(setOf(options.file.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(uri, b.thumbnailView.tag)

        // Resolution control: the camera is bound again at HD; the flash control drives the torch.
        b.modeButton.performClick()
        AppHost.idle(1000)
        assertTrue(f.videoCapture!!.output.qualitySelector.toString().contains(Quality.HD.toString()))
        // The torch state comes from the back camera; each flash tap must toggle it, first ON and
        // then OFF.
        val torch = ProcessCameraProvider.getInstance(activity).get().getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).torchState
        b.funcFlash.performClick()
        AppHost.idle(200)
        assertEquals(TorchState.ON, torch.value)
        b.funcFlash.performClick()
        AppHost.idle(200)
        assertEquals(TorchState.OFF, torch.value)
    }

    @Test
    fun shortVideo() {
        val activity = openCamera()
        val b = activity.binding
        // The length chosen in another mode is the one the Short video mode records.
        b.funcShortVideoCountDown.performClick()
        activity.selectMode(3)
        val f = activity.currentFragment as TimerVideoFragment
        assertEquals(activity.getString(R.string.short_video_15s), b.funcShortVideoCountDown.text)
        assertEquals(15, f.recordTimeLimit)
        for ((seconds, label) in listOf(30 to R.string.short_video_30s, 6 to R.string.short_video_6s)) {
            b.funcShortVideoCountDown.performClick()
            assertEquals(activity.getString(label), b.funcShortVideoCountDown.text)
            assertEquals(seconds, f.recordTimeLimit)
        }
        val progress = mutableListOf<Int>()
        var idle = false
        activity.viewModel.uiEventLiveData.observeForever {
            // Progress is sampled each time a time event with a second between 0 and 99 arrives,
            // and the bar must be visible then.
            if (it is CameraUiEvent.ShortVideoRecordTimeChangedEvent && it.elapsedSeconds in 0..99) {
                assertEquals(View.VISIBLE, b.circleProgressBar.visibility)
                progress += b.circleProgressBar.progress
            }
            // The flag is reassigned on every event, so it stays true only while the latest event
            // is IDLE.
            idle = it == CameraUiEvent.VideoRecordEvent(RecordState.IDLE)
        }
        b.shutter.performClick()
        assertTrue(isPicture(ShadowRecorder.started.single().first.file, activity, "mp4"))
        val start = System.currentTimeMillis()
        // The loop polls in 50 ms steps until IDLE arrives or 12 s of wall time have passed.
        while (!idle && System.currentTimeMillis() - start < 12000) AppHost.idle(50)
        // With the 6-second limit the samples fit seconds × 100 / 6, truncated: for example, 1
        // gives 16 and 5 gives 83.
        assertEquals(listOf(0, 16, 33, 50, 66, 83), progress)
        // The wall time until IDLE must fall between 5.5 and 8.5 seconds.
        assertEquals(7000.0, (System.currentTimeMillis() - start).toDouble(), 1500.0)
        assertTrue(b.circleProgressBar.visibility != View.VISIBLE)
    }

    @Test
    fun shortVideoStoppedByTap() {
        val activity = openCamera()
        activity.selectMode(3)
        val f = activity.currentFragment as TimerVideoFragment
        val events = mutableListOf<CameraUiEvent>()
        activity.viewModel.uiEventLiveData.observeForever { events += it }
        // Two rounds of start, wait 2 s, stop. Each round must end in IDLE with recordTime back at
        // 0, so the second recording does not continue the first one's count.
        repeat(2) {
            activity.binding.shutter.performClick()
            AppHost.idle(2000)
            activity.binding.shutter.performClick()
            AppHost.idle(1000)
            assertEquals(CameraUiEvent.VideoRecordEvent(RecordState.IDLE), events.last())
            assertEquals(0, f.recordTime)
        }
        // Each round must start exactly one recording, giving two RECORDING events and two started
        // outputs.
        assertEquals(2, events.count { it == CameraUiEvent.VideoRecordEvent(RecordState.RECORDING) })
        assertEquals(2, ShadowRecorder.started.size)
    }
}
