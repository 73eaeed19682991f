package com.galmelor.memorycamera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaCodec
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.camera.capture.BitmapCallback
import app.camera.capture.GpuVideoRecorderFragment
import app.camera2.CameraCallback
import app.camera2.CameraRecorder
import app.camera2.Facing
import app.camera2.StartRecordingTask
import com.galmelor.memorycamera.example.AppHost
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.ReflectionHelpers

/** The device's part of a surface-input encoder: when its input surface ends, it queues the end of stream. */
@Implements(MediaCodec::class)
class ShadowSurfaceCodec : ShadowMediaCodec() {
    @RealObject lateinit var codec: MediaCodec

    @Implementation
    protected fun signalEndOfInputStream() =
        codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
}

/** The device's part of a capture session: it keeps each single request and the latest repeating one. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class ShadowRequestSession : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) = 1.also { single += request }

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) = 1.also { repeating = request }

    companion object {
        val single = CopyOnWriteArrayList<CaptureRequest>()
        @Volatile var repeating: CaptureRequest? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSurfaceCodec::class, ShadowRequestSession::class])
class GpuRecorderTest {
    /** Waits until the camera thread has handled what was sent before. */
    private fun sync(handler: Handler) = CountDownLatch(1).also { done -> handler.post { done.countDown() } }.await(5, TimeUnit.SECONDS)

    /** Idles the main looper, up to five seconds, until [done]. */
    private fun idleUntil(done: () -> Boolean) { for (wait in 1..50) if (!done()) AppHost.idle(100) }

    private fun openCameraThreads() = Thread.getAllStackTraces().keys.filter { it.name == "OpenCamera" }.toSet()

    private fun closed(device: CameraDevice?) = device != null && runCatching { device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD) }.isFailure

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun gpuModeFromTheLauncher() {
        val openThreads = openCameraThreads()
        val activity = openCamera()
        activity.selectMode(4)
        val fragment = activity.currentFragment as GpuVideoRecorderFragment
        val recorder = fragment.recorder!!
        val handler = recorder.handler
        val controller = handler.cameraController
        // message 1 opened the back camera at the size nearest 1280x720 (ratio 9:16) and started its preview
        assertEquals("0", controller.cameraDevice.id)
        assertEquals(Size(1920, 1080), controller.previewSize)
        assertTrue(recorder.isRunning && fragment.isReady())

        // a tap: message 6 (exposure at the default 50 % of -4..4), then 3 (focus region and trigger)
        val glView = fragment.glView!!
        touch(glView, MotionEvent.ACTION_DOWN, 100f, 120f)
        touch(glView, MotionEvent.ACTION_UP, 100f, 120f)
        sync(handler)
        val request = controller.previewRequestBuilder
        assertEquals(0, request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
        assertEquals(MeteringRectangle(621, 537, 800, 800, 999), request.get(CaptureRequest.CONTROL_AF_REGIONS)!![0])
        // the trigger goes in a single request, and the repeating one keeps it idle: focus scans once and locks
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, ShadowRequestSession.single.last().get(CaptureRequest.CONTROL_AF_TRIGGER))
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_IDLE, ShadowRequestSession.repeating!!.get(CaptureRequest.CONTROL_AF_TRIGGER))
        // a scroll while the focus frame shows raises the exposure, clamped at 100 %: the top of the range
        touch(glView, MotionEvent.ACTION_DOWN, 100f, 400f)
        touch(glView, MotionEvent.ACTION_MOVE, 100f, 0f)
        AppHost.idle(100)
        sync(handler)
        assertEquals(4, request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))

        // the flash control: message 4 turns the torch on, 5 cancels the focus trigger
        activity.binding.funcFlash.performClick()
        sync(handler)
        assertTrue(controller.flashOn)
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, request.get(CaptureRequest.FLASH_MODE))
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL, ShadowRequestSession.single.last().get(CaptureRequest.CONTROL_AF_TRIGGER))
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_IDLE, ShadowRequestSession.repeating!!.get(CaptureRequest.CONTROL_AF_TRIGGER))

        // the snapshot: the bitmap read back on the GL thread goes to BitmapCallback
        AppHost.hold(9.81f, 0f) // right side up
        BitmapCallback(fragment)(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        idleUntil { fragment.viewModel.uriLiveData.value != null }
        val uri = fragment.viewModel.uriLiveData.value!!
        assertEquals(uri, activity.binding.thumbnailView.tag)
        assertEquals(64, BitmapFactory.decodeFile(uri.path).width)
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface(uri.path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))

        // a long press records: StartRecordingTask builds the muxer and both encoders and reports no error
        activity.binding.shutter.performLongClick()
        AppHost.idle(200)
        val muxer = recorder.session!!
        assertTrue(recorder.isRecording && muxer.videoEncoder != null && muxer.audioEncoder != null)
        assertTrue(ShadowLog.getLogsForTag("GPUCameraRecorder").isEmpty())
        activity.binding.shutter.performClick()
        assertFalse(recorder.isRecording)
        // both encoders drain to their end of stream, the last closes the file: it is saved like the other modes' recordings
        val video = fragment.outputPath!!
        idleUntil { video in ShadowMediaScannerConnection.getSavedPaths() }
        assertTrue(video in ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(Uri.fromFile(File(video)), activity.binding.thumbnailView.tag)

        // a new ratio restarts the camera: message 2 ends the thread, which builds a 1:1 recorder
        activity.binding.funcRatio.performClick()
        AppHost.idle(1000)
        assertNull(handler.cameraController)
        val restarted = fragment.recorder!!
        assertEquals(Size(320, 240), restarted.handler.cameraController.previewSize)

        // a dialog over the screen pauses it without stopping it: the camera is let go, and opened again on resume
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(activity), "controller").pause().resume()
        AppHost.idle(1000)
        assertNull(restarted.handler.cameraController)
        val resumed = fragment.recorder!!
        assertTrue(resumed.isRunning)

        // a mode change: message 2 closes the camera and ends its thread, and the thread that opened it
        activity.tapMode(3)
        assertEquals(3, activity.binding.viewPager.currentItem)
        assertNull(fragment.recorder)
        assertNull(resumed.handler.cameraController)
        assertFalse(resumed.handler.looper.thread.isAlive)
        idleUntil { (openCameraThreads() - openThreads).isEmpty() }
        assertEquals(emptySet<Thread>(), openCameraThreads() - openThreads)
    }

    @Test
    fun aStopBeforeThePreviewHasStartedClosesTheCamera() {
        AppHost.registerCameras()
        val context = RuntimeEnvironment.getApplication()
        val recorder = CameraRecorder(null, GLSurfaceView(context), 720, 960, 720, 960, Facing.BACK, false, false, false,
            context.getSystemService(CameraManager::class.java), false, 0, false)
        val controller = recorder.handler.cameraController
        recorder.handler.sendEmptyMessage(2)
        for (wait in 1..50) if (!closed(controller.cameraDevice)) Thread.sleep(100)
        assertTrue(closed(controller.cameraDevice))
    }

    @Test
    fun recordingReportsItsErrorAndLeavesAudioOutWithoutTheMicrophone() {
        AppHost.registerCameras()
        val context = RuntimeEnvironment.getApplication()
        val reports = mutableListOf<String>()
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CameraCallback::class.java)) { _, method, _ ->
            reports += method.name
            null
        } as CameraCallback
        val recorder = CameraRecorder(callback, GLSurfaceView(context), 720, 960, 720, 960, Facing.BACK, false, false, false,
            context.getSystemService(CameraManager::class.java), false, 0, false)
        StartRecordingTask(recorder, "/no/such/folder/a.mp4").run()
        StartRecordingTask(recorder, File(context.cacheDir, "b.mp4").path).run()
        assertEquals(listOf("onError", "onFinished"), reports.filter { it == "onError" || it == "onFinished" })
        assertNotNull(recorder.session!!.videoEncoder)
        assertNull(recorder.session!!.audioEncoder)
        sync(recorder.handler)
        recorder.handler.sendEmptyMessage(2)
    }
}
