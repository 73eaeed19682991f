/*
 * Previews and records through a CameraRecorder that renders into a GLSurfaceView held in
 * binding.glViewContainer. startCamera picks the preview and recorder sizes from the current
 * config ratio. Once the fragment is started, it hands CameraViewSetupJob a lambda that builds the
 * recorder for a given GLSurfaceView. releaseCamera undoes this in order: it stops the recorder,
 * frees its filters and renderer, sends message 2 and detaches the view. Focus sizes flow through
 * progressChannel into the running recorder's handler, and bindListener and unbindListener stop a
 * recording, capture a GL bitmap, or start a recording.
 */
package app.camera.capture

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraEvent
import app.camera2.CameraRecorder
import app.camera2.Facing
import app.camera2.StartRecordingTask
import app.render.ReleaseRunnable
import app.ui.binding.FramedImageBinding
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Previews and records through a GLSurfaceView-backed CameraRecorder. The recorder is built in
 * onResume and torn down in onPause, and also whenever ratio or facing changes.
 */
class GpuVideoRecorderFragment : FocusOverlayFragment(), CameraSetupCallback {
    private val flags = 142
    val binding by lazy { FramedImageBinding.inflate(layoutInflater) }
    var glView: GLSurfaceView? = null

    /**
     * Null between releaseCamera and the next setup; every use goes through a safe call, so calls
     * made while no recorder exists do nothing.
     */
    var recorder: CameraRecorder? = null
    /**
     * Set from viewModel.videoPath each time unbindListener starts a recording.
     */
    var outputPath: String? = null
    private var cameraFacing = Facing.BACK
    /**
     * These defaults match ratio 0. startCamera overwrites all four sizes for ratios 0, 1 and 2,
     * and leaves them unchanged for any other ratio value.
     */
    private var previewWidth = 720
    private var previewHeight = 960
    private var recorderWidth = 720
    private var recorderHeight = 960
    var needStart: Boolean = false

    /**
     * Nothing in this class assigns it, so at 0 every message carries just progressOffset; with a
     * scale of 2 and an offset of 10, a sent 50 would give arg1 = 110.
     */
    var progressScale = 0f
    val progressChannel = Channel<Int>(10)

    /**
     * Collects for the whole lifecycleScope. Each value becomes message 6 with arg1 = (value *
     * progressScale).toInt() + progressOffset. The value is dropped when there is no running
     * recorder.
     */
    init {
        lifecycleScope.launch {
            progressChannel.receiveAsFlow().collect {
                recorder?.takeIf { it.isRunning }?.handler?.apply {
                    sendMessage(obtainMessage(6, (it * progressScale).toInt() + progressOffset, 0))
                }
            }
        }
    }

    /**
     * Lazy, so requireContext is only called on first use, when the fragment must already be
     * attached.
     */
    val gestureDetector by lazy {
        GestureDetector(requireContext(), FocusGestureListener(this))
    }

    override fun getLogTag() = "GPUVideoRecorderFrag"
    override fun getFlags() = flags
    override val recorderFragment get() = this
    override val focusImageView get() = binding.focusRect

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is lazy and cached, so every call returns the same root view for this
        // fragment instance.
        return binding.root
    }

    /**
     * needStart is set before the release: the camera thread reads it as soon as message 2 ends it.
     */
    override fun onSetup() {
        needStart = true
        releaseCamera()
    }

    /**
     * Steps run in order: pause the GL view, stop the recorder, release and clear both filters,
     * queue the renderer's release onto the GL thread (GL objects belong to that thread's
     * context), then send message 2 under the handler's lock. With no recorder or view, it only
     * clears the fields.
     */
    override fun releaseCamera() {
        glView?.onPause()
        recorder?.apply {
            stop()
            // Exceptions from releasing the filters are logged and swallowed, so the renderer and
            // handler steps still run.
            try {
                pipeline?.let{ pipeline ->
                    pipeline.previewFilter?.release()
                    pipeline.previewFilter = null
                    pipeline.encoderFilter?.release()
                    pipeline.encoderFilter = null
                    this.pipeline = null
                }
            } catch (e: Exception) {
                Log.d("TAG", "RuntimeException: stop() is called immediately after start()")
            }
            renderer?.let {
                it.surfaceView.queueEvent(ReleaseRunnable(it))
                renderer = null
            }
            handler?.also {
                synchronized(it) {
                    it.sendEmptyMessage(2)
                }
            }

        }
        recorder = null
        glView?.apply {
            binding.glViewContainer.removeView(this)
        }
        glView = null
    }

    fun startCamera() {
        val cameraConfig = getCurrentConfig()
        // Ratio 0 gives 720x960 (3:4), ratio 1 gives 720x1280 (9:16) and ratio 2 gives 720x720
        // (1:1); preview and recording always get the same size.
        when(cameraConfig.ratio) {
            0 -> {
                previewWidth = 720
                previewHeight = 960
                recorderWidth = 720
                recorderHeight = 960
            }
            1 -> {
                previewWidth = 720
                previewHeight = 1280
                recorderWidth = 720
                recorderHeight = 1280
            }
            2 -> {
                previewWidth = 720
                previewHeight = 720
                recorderWidth = 720
                recorderHeight = 720
            }
        }
        // Runs only when CameraViewSetupJob supplies a view; activity!! throws if the fragment has
        // been detached by then.
        val setupRecorder: (GLSurfaceView) -> Unit = { glView ->
            val hostActivity = activity!!
            val resources = hostActivity.resources
            val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // display rotation in degrees, only used in landscape
            val degrees = if (isLandscape) {
                // Worked example: ROTATION_90 is 1, giving (1 - 2) * 90 = -90; ROTATION_270 is 3,
                // giving 90.
                val rotation = hostActivity.windowManager.defaultDisplay.rotation
                Log.d("GPUCameraRecorder", "Surface.ROTATION_90 = 1 rotation = $rotation")
                (rotation - 2) * 90
            } else {
                0
            }
            recorder = CameraRecorder(
                CameraCallback(this@GpuVideoRecorderFragment),
                glView, previewWidth, previewHeight,
                recorderWidth, recorderHeight, cameraFacing,
                hasZoom = false, hasFpsRange = false, hasAntiBanding = false,
                hostActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager,
                isLandscape,
                degrees,
                needVideoStabilization = false
            )
        }
        // launchWhenStarted holds the job until the lifecycle is at least STARTED. Each call
        // launches a separate job, and nothing here cancels an earlier one.
        lifecycleScope.launchWhenStarted { CameraViewSetupJob(this@GpuVideoRecorderFragment, setupRecorder)() }
    }

    override fun onResume() {
        super.onResume()
        startCamera()
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun getPreviewView(): View {
        return binding.glViewContainer
    }

    override fun onCameraEvent(cameraEvent: CameraEvent) {
        if(cameraEvent is CameraEvent.FlashClickEvent) {
            val cameraConfig = getCurrentConfig()
            cameraConfig.cameraFlash = cameraEvent.flashMode
            // Only a running recorder receives messages 4 and 5; otherwise only the config
            // changes.
            recorder?.takeIf { it.isRunning }?.let {
                if (it.isRunning) {
                    it.handler?.apply {
                        sendMessage(obtainMessage(4))
                    }
                }
                it.handler?.apply {
                    sendMessage(obtainMessage(5))
                }
            }
        } else if(cameraEvent is CameraEvent.RatioClickEvent) {
            val cameraConfig = getCurrentConfig()
            cameraConfig.ratio = cameraEvent.ratioMode
            // When no recorder is ready, nothing restarts here; the new ratio is read by the next
            // startCamera.
            if(isReady()) {
                needStart = true
                releaseCamera()
            }
        } else if(cameraEvent is CameraEvent.TimerClickEvent) {
            val cameraConfig = getCurrentConfig()
            cameraConfig.timer = cameraEvent.timer
        } else if(cameraEvent is CameraEvent.CameraSwitchEvent) {
            // Facing flips after the release, so the recorder built at the next setup uses the
            // other camera. When not ready, the switch is ignored entirely.
            if (isReady()) {
                needStart = true
                releaseCamera()
                cameraFacing = if(cameraFacing == Facing.BACK) Facing.FRONT else Facing.BACK
            }
        }
    }

    override fun onFocusHidden() {
        startCamera()
    }
    override fun cancelFocusRect() {
        super.cancelFocusRect()
        releaseCamera()
        binding.focusRect.setImageBitmap(null)
    }
    /**
     * Centre and size of the focus rectangle, reused when setRotation redraws it; focusSize is
     * also the value pushed through progressChannel.
     */
    var focusX = 0f
    var focusY = 0f
    var focusSize = 50f
    var progressOffset = 0

    override fun setRotation(rotation: Int) {
        this.rotation = rotation
        // A shown rectangle is redrawn at the stored position, its size is queued as progress, and
        // then it is dismissed; with no rectangle shown, only the rotation is stored.
        if(isFocusRectShown) {
            binding.focusRect.apply {
                drawFocusRect(this, focusX, focusY, focusSize, false)
            }.also {
                lifecycleScope.launch {
                    // send() may suspend once the 10-slot buffer is full, so it runs in a
                    // coroutine. With the default focus size, 50 is sent.
                    progressChannel.send(focusSize.toInt())
                }
            }
            dismissFocusRect(binding.focusRect)
        }
    }

    /**
     * While recording, this stops the recorder. Otherwise it queues GlBitmapCapture on the view's
     * GL thread with a BitmapCallback for this fragment. Nothing happens without a recorder or a
     * view.
     */
    override fun bindListener() {
        recorder?.apply {
            if(isRecording) {
                stop()
            } else {
                val bitmapCallback = BitmapCallback(this@GpuVideoRecorderFragment)
                glView?.let {
                    it.queueEvent(GlBitmapCapture(it, this@GpuVideoRecorderFragment, bitmapCallback))
                }
            }
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so StartRecordingTask runs later on that
     * thread. isRecording is set straight away, so a repeat call before the task runs posts
     * nothing more.
     */
    override fun unbindListener() {
        recorder?.apply {
            if(!isRecording) {
                val path = viewModel.videoPath
                outputPath = path
                if (!isRecording) {
                    Handler().post(StartRecordingTask(this, path))
                    isRecording = true
                }
            }
        }
    }

    override fun isReady() = recorder?.isReady ?: false

    override fun takePreviewBitmap(bitmapCallback: (FocusOverlayFragment, Bitmap?) -> Unit) {
        // Always reports a null bitmap, synchronously.
        bitmapCallback(this, null)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
