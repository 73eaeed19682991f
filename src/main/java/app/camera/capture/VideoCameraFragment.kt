package app.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.config.CameraSettings
import app.camera.event.CameraEvent
import app.camera.event.CameraUiEvent
import app.camera.preference.AppPreference
import app.camera.config.RecordState
import app.camera.mode.CaptureMode
import app.ui.binding.CameraPreviewBinding
import com.galmelor.memorycamera.activity.MainCameraActivity
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o.d.a.e.d2
import o.d.b.a2
import o.d.b.b2
import o.d.b.f3
import o.d.b.o3
import o.d.b.r3.f1
import o.d.b.r3.o0
import o.d.b.r3.u0

/**
 * Video capture screen. bindListener toggles between IDLE and RECORDING, and setupCamera runs
 * again on every rebind.
 */
open class VideoCameraFragment : AbsCameraXFragment() {
    private var preview: f3? = null
    private var videoCapture: o3? = null
    private var camera: a2? = null
    private var targetResolution: Int? = null
    private var recordingState: RecordState = RecordState.IDLE
    private var recordingSeconds: Long = 0
    private var recordingJob: Job? = null

    private val requiredPermissions = listOf(
        Manifest.permission.RECORD_AUDIO
    )

    val binding: CameraPreviewBinding by lazy {
        CameraPreviewBinding.inflate(
            LayoutInflater.from(
                requireContext()
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }


    @SuppressLint("ClickableViewAccessibility", "UnsafeExperimentalUsageError")
    override fun setupCamera(cameraSelector: b2, ratioMode: Int, rotation: Int) {
        super.setupCamera(cameraSelector, ratioMode, rotation)
        // The quality default depends on the lens. When the default camera is b2.b, the front
        // setting is used.
        var resolution = if (CameraSettings.defaultCamera == b2.b) {
            CameraSettings.defaultConfig.frontVideoQuality
        } else {
            CameraSettings.defaultConfig.rearVideoQuality
        }

        val is4KSupported = if (CameraSettings.defaultCamera == b2.b) {
            AppPreference.cameraFrontIsSupportVideo4K
        } else {
            AppPreference.cameraBackIsSupportVideo4K
        }

        // Without 4K support the value falls back to 1. A user choice applied below still
        // overrides this fallback.
        if (!is4KSupported)  resolution = 1

        //用户有选择，以用户的选择优先
        targetResolution?.let { resolution = it }

        binding.viewFinder.visibility = View.VISIBLE
        // setupCamera runs on each rebind, so earlier observers are removed first. Otherwise each
        // rebind would add another observer and send duplicate ready events.
        binding.viewFinder.previewStreamState.removeObservers(requireActivity())
        binding.viewFinder.previewStreamState.observe(requireActivity(), {
            // The ready event fires only once frames are streaming. It carries the resolution
            // chosen when this setup ran.
            if (it == PreviewView.StreamState.STREAMING) {
                viewModel.itemLiveData.k(
                    CameraUiEvent.CameraReadyEvent(
                        cameraReadyState = 2,
                        targetResolution = resolution
                    )
                )
            }
        })

        binding.viewFinder.scaleType = PreviewView.ScaleType.FILL_CENTER
        // Returning true consumes every touch on the viewfinder. All gestures go through
        // focusGestureDetector.
        binding.viewFinder.setOnTouchListener { _, event ->
            focusGestureDetector.onTouchEvent(event)
            true
        }

        preview = f3.b_2()
            .apply {
                // A ratioMode of 1 maps to 1, and any other value maps to 0.
                g(if (ratioMode == 1) 1 else 0)
                a.D(o.d.b.s3.g_2.q, o0.c_2.OPTIONAL,executor)
            }
            .e()
            .also {
                it.B(binding.viewFinder.surfaceProvider)
            }


        lifecycleScope.launch(Dispatchers.Main) {
            val cameraProvider = o.d.c.c_2.b(requireContext()).get()
            withContext(Dispatchers.Main){
                val builder = o3.b_2(f1.B())
                builder.a.D(u0.f, o0.c_2.OPTIONAL, CameraSettings.videoSize(resolution))
                builder.a.D(o.d.b.s3.g_2.q, o0.c_2.OPTIONAL, executor)
                if (builder.a.g(u0.b, null) != null && builder.a.g(u0.d, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                videoCapture = o3(builder.c())
                try {
                    cameraProvider.e()
                    setupCameraBinding(binding.root,binding.viewFinder.id, mCurrentConfig.ratio)
                    // Only the preview is bound here. videoCapture is bound later, when a
                    // recording starts in bindListener.
                    cameraProvider.a(
                        this@VideoCameraFragment,
                        cameraSelector,
                        preview
                    ).apply {
                        cameraControl = (this as LifecycleCamera).s.f()
                        camera = this.i()
                        // Both zoom bounds are truncated to Int before use. For a range of
                        // 1.0–8.0, zoomScale is (8 - 1) / 100 = 0.07 per step. For a range of
                        // 1.0–2.5, it is (2 - 1) / 100 = 0.01.
                        minZoomOffset = (this.i().c() as d2).a().lower.toInt()
                        zoomScale = (((this.i().c() as d2).a().upper.toInt() - (this.i().c() as d2).a().lower.toInt()) / 100f)
                        // The saved flash mode is reapplied after every rebind.
                        cameraControl?.g(mCurrentConfig.flashMode == 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun rebindCamera(cameraSelector: b2) {
        // Ratio 2 is not kept for video and is stored as 1 before rebinding.
        if (mCurrentConfig.ratio == 2) mCurrentConfig.ratio =
            1
        setupCamera(cameraSelector, mCurrentConfig.ratio, mCurrentConfig.ratio)
    }

    open fun getCaptureMode() = CaptureMode.video

    /**
     * Acts as the record toggle: it starts when IDLE and stops when RECORDING. It always ends by
     * publishing the resulting state, unless permissions are missing.
     */
    override fun bindListener() {
        //检查录音权限
        val notGrantedPerms = ArrayList<String>()
        requiredPermissions.forEach {
            if (ContextCompat.checkSelfPermission(requireContext(), it)
                != PackageManager.PERMISSION_GRANTED) {
                notGrantedPerms.add(it)
            }
        }
        // If any permission is missing, all of them are requested. The method returns without
        // changing state or sending VideoRecordEvent.
        if (notGrantedPerms.isNotEmpty()) {
            viewModel.recordingLiveData.k(CameraUiEvent.RequestPermissionEvent(requiredPermissions))
            return
        }
        try {
            when (recordingState) {
                RecordState.IDLE -> {
                    val cameraProvider = o.d.c.c_2.b(requireContext()).get()
                    cameraProvider.a(this, CameraSettings.defaultCamera, videoCapture)
                    val file = File(viewModel.createVideoPath())
                    val options = o3.f(file, null, null, null, null, null)
                    // The job is kept so that stopping can cancel the timer.
                    recordingJob = lifecycleScope.launch(Dispatchers.Default) {
                        startRecordingTimer()
                    }
                    videoCapture?.apply {
                        // Any rotation other than -90, 90 or 180 maps to ROTATION_0.
                        w(when (rotation) {
                            -90 -> Surface.ROTATION_270
                            90 -> Surface.ROTATION_90
                            180 -> Surface.ROTATION_180
                            else -> Surface.ROTATION_0
                        })
                        // Callbacks run on the main executor, so the viewModel and activity are
                        // touched on the main thread.
                        B(options, ContextCompat.getMainExecutor(requireContext()),object: o3.e{
                            override fun a(
                                errorCode: Int,
                                message: String,
                                cause: Throwable?
                            ) {
                                cause?.printStackTrace()
                                captureStopped(videoCapture)
                            }

                            override fun b(outputFileResults: o3.g_2) {
                                // captureStopped runs only when a uri is returned.
                                // onCaptureCompleted runs either way.
                                outputFileResults.a?.let { uri ->
                                    scanMediaFile(uri)
                                    viewModel.uriLiveData.k(
                                        uri
                                    )
                                    captureStopped(videoCapture)
                                }
                                if(activity is MainCameraActivity){
                                    (activity as MainCameraActivity).onCaptureCompleted(getCaptureMode())
                                }
                            }
                        })
                    }
                    // This is set only after the start call returns. If anything above throws, the
                    // catch below resets the state to IDLE.
                    recordingState = RecordState.RECORDING

                }
                RecordState.RECORDING -> {
                    recordingJob?.cancel()
                    // The counter is reset so the next recording counts from 0.
                    recordingSeconds = 0
                    videoCapture?.C()
                    recordingState = RecordState.IDLE
                }
            }
        } catch (e: Exception) {
            // On any exception the state stays IDLE, and that state is still published below.
            recordingState = RecordState.IDLE
        }
        viewModel.recordingLiveData.k(CameraUiEvent.VideoRecordEvent(recordingState))
    }

    override fun isReady(): Boolean {
        // Returns false until setupCamera has created the preview.
        return if (preview != null) o.d.c.c_2.b(requireContext()).get().c(preview!!) else false
    }

    private suspend fun startRecordingTimer() {
        while (true) {
            // The current value is sent before incrementing, so events read 0, 1, 2 at about
            // one-second intervals.
            viewModel.recordingLiveData.k(CameraUiEvent.VideoRecordTimeChangedEvent(recordingSeconds))
            recordingSeconds++
            delay(1000)
        }
    }

    /**
     * Stopping reuses the toggle. Returns true only if a recording was active.
     */
    override fun stopRecordingIfActive(): Boolean {
        return if (recordingState == RecordState.RECORDING) {
            bindListener()
            return true
        } else {
            false
        }
    }

    override val flags: Int = 182

    override val fragmentTag: String = "VideoCameraFragment"

    override val focusImageView: ImageView
        get() = binding.focusRect

    override val previewView: View
        get() = binding.viewFinder

    override fun onCameraEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.CameraSwitchEvent -> {
                // Hidden until the next setupCamera makes it visible again.
                binding.viewFinder.visibility = View.INVISIBLE
            }
            is CameraEvent.FlashClickEvent -> {
                if (isReady()) {
                    mCurrentConfig.flashMode = event.flashMode
                    cameraControl?.g(event.flashMode == 1)
                }
            }
            is CameraEvent.RatioClickEvent -> {
                // The ratio is stored even when the camera is not ready, so the next setup picks
                // it up.
                mCurrentConfig.ratio = event.ratioMode
                if (isReady()) {
                    onRatioChanged()
                }
            }
            is CameraEvent.TimerClickEvent -> {
                if (isReady()) {
                    mCurrentConfig.timer = event.timer
                }
            }
            is CameraEvent.ZoomChangedEvent ->{
                if (isReady()) {
                    cameraControl?.b(event.zoom)
                }
            }

            is CameraEvent.VideoResolutionEvent ->{
                if (isReady()){
                    // This choice persists and overrides the per-lens default on every later
                    // setup.
                    targetResolution = event.resolution
                    rebindCamera(CameraSettings.defaultCamera)
                }
            }
            //切换帧
            is CameraEvent.FrameRateEvent -> {
                if (isReady()) {
                    rebindCamera(CameraSettings.defaultCamera)
                }
            }
        }
    }

    override fun onFocusHidden() {
        //重启动摄像头
        rebindCamera(CameraSettings.defaultCamera)
    }

    override fun cancelFocusRect() {
        super.cancelFocusRect()
        (o.d.c.c_2.b(requireContext()).get()) .e()
        binding.focusRect.setImageBitmap(null)
        //关闭手电筒
        cameraControl?.g(false)
    }

    override fun onPause() {
        super.onPause()
        // An active recording is stopped through the toggle before the focus rect is cancelled.
        if(recordingState == RecordState.RECORDING) bindListener()
        cancelFocusRect()
    }


    override fun unbindListener() {

    }
}
