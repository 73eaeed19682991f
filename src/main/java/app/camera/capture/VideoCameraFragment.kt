/*
 * Drives CameraX video capture. setupCamera builds the preview and a Recorder-backed VideoCapture
 * but binds only the preview. bindListener toggles recording: starting binds videoCapture, and a
 * finished recording unbinds it again. recordingState is the switch between bindListener's two
 * branches, and stopRecordingIfActive and onPause reuse it to stop a running recording. While
 * recording, a coroutine posts the elapsed seconds once a second. UI camera events change flash,
 * zoom, timer, ratio or resolution; ratio, resolution and frame-rate events rebind through
 * setupCamera once isReady reports the preview bound.
 */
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
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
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

open class VideoCameraFragment : AbsCameraXFragment() {
    private var preview: Preview? = null
    var videoCapture: VideoCapture<Recorder>? = null
    var recording: Recording? = null
    private var cameraInfo: CameraInfo? = null
    /**
     * Set only by a VideoResolutionEvent and null until then; when set, it overrides the lens
     * default and the 4K check in setupCamera.
     */
    private var targetResolution: Int? = null
    /**
     * bindListener handles only IDLE and RECORDING; it goes back to IDLE on stop and on any
     * exception while starting.
     */
    private var recordingState: RecordState = RecordState.IDLE
    /**
     * Counts elapsed seconds for the UI; the timer coroutine increments it off the main thread,
     * and stopping resets it to 0.
     */
    private var recordingSeconds: Long = 0
    private var recordingJob: Job? = null

    /**
     * Only audio is checked before recording, because recording starts withAudioEnabled.
     */
    val requiredPermissions = listOf(
        Manifest.permission.RECORD_AUDIO
    )

    /**
     * Inflated lazily with requireContext, so it must not be touched before the fragment is
     * attached; onCreateView returns its root.
     */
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
    override fun setupCamera(cameraSelector: CameraSelector, ratioMode: Int, ratio: Int) {
        super.setupCamera(cameraSelector, ratioMode, ratio)
        // The quality default depends on the lens. When the default camera is the front one, the
        // front setting is used.
        var resolution = if (CameraSettings.defaultCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            CameraSettings.defaultConfig.frontVideoQuality
        } else {
            CameraSettings.defaultConfig.rearVideoQuality
        }

        val is4KSupported = if (CameraSettings.defaultCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            AppPreference.cameraFrontIsSupportVideo4K
        } else {
            AppPreference.cameraBackIsSupportVideo4K
        }

        // Without 4K support the quality index is forced to 1, whatever the lens default was; a
        // stored user selection still replaces it below.
        if (!is4KSupported)  resolution = 1

        //用户有选择，以用户的选择优先
        targetResolution?.let { resolution = it }

        binding.viewFinder.visibility = View.VISIBLE
        // Old observers are removed because setupCamera runs again on every rebind; otherwise each
        // rebind would add another observer posting the ready event.
        binding.viewFinder.previewStreamState.removeObservers(requireActivity())
        binding.viewFinder.previewStreamState.observe(requireActivity(), {
            if (it == PreviewView.StreamState.STREAMING) {
                // Posts ready state 2 together with the resolution resolved above, so the UI
                // learns which quality is in effect.
                viewModel.cameraReadyLiveData.value =
                    CameraUiEvent.CameraReadyEvent(
                        cameraReadyState = 2,
                        targetResolution = resolution
                    )
            }
        })

        binding.viewFinder.scaleType = PreviewView.ScaleType.FILL_CENTER
        // Returning true consumes every touch on the viewfinder. All gestures go through
        // gestureDetector.
        binding.viewFinder.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        preview = Preview.Builder()
            .apply {
                // ratioMode 1 gives 16:9; any other value gives 4:3.
                setTargetAspectRatio(if (ratioMode == 1) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3)
                setBackgroundExecutor(executor)
            }
            .build()
            .also {
                it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }


        // Awaiting the provider suspends without blocking the main thread, and the binding below
        // stays on Main.
        lifecycleScope.launch(Dispatchers.Main) {
            val cameraProvider = ProcessCameraProvider.awaitInstance(requireContext())
            withContext(Dispatchers.Main){
                val quality = CameraSettings.videoQuality(resolution)
                val builder = Recorder.Builder()
                    .setQualitySelector(QualitySelector.from(quality, FallbackStrategy.lowerQualityOrHigherThan(quality)))
                builder.setExecutor(executor)
                videoCapture = VideoCapture.withOutput(builder.build())
                try {
                    // Drops the previous preview and any bound video capture before the new
                    // preview is bound; videoCapture is bound later, when bindListener starts a
                    // recording.
                    cameraProvider.unbindAll()
                    applyAspectRatio(binding.root,binding.viewFinder.id, config.ratio)
                    cameraProvider.bindToLifecycle(
                        this@VideoCameraFragment,
                        cameraSelector,
                        preview
                    ).apply {
                        this@VideoCameraFragment.cameraControl = this.cameraControl
                        this@VideoCameraFragment.cameraInfo = this.cameraInfo
                        // The exposure range is split into 100 steps. For a range of -12 to 12,
                        // zoomScale is (12 - -12) / 100 = 0.24 per step.
                        zoomOffset = this.cameraInfo.exposureState.exposureCompensationRange.lower
                        zoomScale = ((this.cameraInfo.exposureState.exposureCompensationRange.upper - this.cameraInfo.exposureState.exposureCompensationRange.lower) / 100f)
                        // The torch follows the stored flash setting, so a rebind keeps the light
                        // on or off as it was.
                        cameraControl.enableTorch(config.cameraFlash == 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun rebindCamera(cameraSelector: CameraSelector) {
        // Ratio 2 becomes 1 before rebinding, and config.ratio is then passed as both ratio mode
        // and ratio.
        if (config.ratio == 2) config.ratio =
            1
        setupCamera(cameraSelector, config.ratio, config.ratio)
    }

    open fun getCaptureMode() = CaptureMode.video

    override fun bindListener() {
        //检查录音权限
        val notGrantedPerms = ArrayList<String>()
        requiredPermissions.forEach {
            if (ContextCompat.checkSelfPermission(requireContext(), it)
                != PackageManager.PERMISSION_GRANTED) {
                notGrantedPerms.add(it)
            }
        }
        // If any permission is missing, a request for the whole list is posted and the method
        // returns, so recordingState stays as it was and no record event is sent.
        if (notGrantedPerms.isNotEmpty()) {
            viewModel.uiEventLiveData.value = CameraUiEvent.RequestPermissionEvent(requiredPermissions)
            return
        }
        try {
            when (recordingState) {
                RecordState.IDLE -> {
                    // get() blocks the calling thread until the provider future completes.
                    val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()
                    // Adds videoCapture next to the preview bound in setupCamera, on
                    // CameraSettings.defaultCamera.
                    cameraProvider.bindToLifecycle(this, CameraSettings.defaultCamera, videoCapture)
                    val file = File(viewModel.videoPath)
                    val options = FileOutputOptions.Builder(file).build()
                    // The timer starts before the recording does and runs until recordingJob is
                    // cancelled in the RECORDING branch.
                    recordingJob = lifecycleScope.launch(Dispatchers.Default) {
                        startRecordingTimer()
                    }
                    videoCapture?.apply {
                        // Maps the fragment's rotation in degrees to a Surface constant; for
                        // example, -90 gives ROTATION_270, and any value not listed, such as 0 or
                        // 270, gives ROTATION_0.
                        setTargetRotation(when (rotation) {
                            -90 -> Surface.ROTATION_270
                            90 -> Surface.ROTATION_90
                            180 -> Surface.ROTATION_180
                            else -> Surface.ROTATION_0
                        })
                        recording = output.prepareRecording(requireContext(), options).withAudioEnabled()
                            .start(ContextCompat.getMainExecutor(requireContext())) { event ->
                            if (event is VideoRecordEvent.Finalize && event.hasError()) {
                                event.cause?.printStackTrace()
                                captureStopped(videoCapture)
                            } else if (event is VideoRecordEvent.Finalize) {
                                // On success the file is scanned, its URI is published to the view
                                // model, and the capture is unbound so the next start can bind it
                                // again.
                                event.outputResults.outputUri.let { uri ->
                                    scanMediaFile(uri)
                                    viewModel.uriLiveData.value =
                                        uri
                                    captureStopped(videoCapture)
                                }
                                if(activity is MainCameraActivity){
                                    (activity as MainCameraActivity).onCaptureCompleted(getCaptureMode())
                                }
                            }
                        }
                    }
                    // Set after start is called; if anything above throws, the catch puts the
                    // state back to IDLE.
                    recordingState = RecordState.RECORDING

                }
                RecordState.RECORDING -> {
                    // Cancels the timer and zeroes the counter, then stop() leads to the Finalize
                    // event handled in the listener above.
                    recordingJob?.cancel()
                    recordingSeconds = 0
                    recording?.stop()
                    recordingState = RecordState.IDLE
                }
            }
        } catch (e: Exception) {
            recordingState = RecordState.IDLE
        }
        // The resulting state is reported after either branch or a caught failure, so the UI shows
        // IDLE after a failed start.
        viewModel.uiEventLiveData.value = CameraUiEvent.VideoRecordEvent(recordingState)
    }

    override fun isReady(): Boolean {
        // Ready means the preview built by setupCamera is bound to the provider; it is false
        // before setupCamera has built it.
        return if (preview != null) ProcessCameraProvider.getInstance(requireContext()).get().isBound(preview!!) else false
    }

    /**
     * Releases the video capture once a recording has ended.
     */
    private fun captureStopped(useCase: UseCase?) {
        // Unbinds only the given use case and leaves the preview bound.
        ProcessCameraProvider.getInstance(requireContext()).get().unbind(useCase)
    }

    private suspend fun startRecordingTimer() {
        // Posts the count before incrementing, so the UI shows 0, 1, 2 one second apart; postValue
        // is used because this runs on Dispatchers.Default.
        while (true) {
            viewModel.uiEventLiveData.postValue(CameraUiEvent.VideoRecordTimeChangedEvent(recordingSeconds))
            recordingSeconds++
            delay(1000)
        }
    }

    override fun stopRecordingIfActive(): Boolean {
        return if (recordingState == RecordState.RECORDING) {
            // A running recording is stopped by calling bindListener, which takes the RECORDING
            // branch.
            bindListener()
            return true
        } else {
            false
        }
    }

    override fun getFlags() = 182

    override fun getFragmentTag() = "VideoCameraFragment"

    override val focusImageView: ImageView
        get() = binding.focusRect

    override fun getPreviewView(): View = binding.viewFinder

    override fun onCameraEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.CameraSwitchEvent -> {
                // Hides the viewfinder during a lens switch; setupCamera makes it visible again.
                binding.viewFinder.visibility = View.INVISIBLE
            }
            is CameraEvent.FlashClickEvent -> {
                if (isReady()) {
                    config.cameraFlash = event.flashMode
                    cameraControl?.enableTorch(event.flashMode == 1)
                }
            }
            is CameraEvent.RatioClickEvent -> {
                // The ratio is stored even when the camera is not ready, but it only takes effect
                // when the camera is rebound.
                config.ratio = event.ratioMode
                if (isReady()) {
                    rebindCamera(CameraSettings.defaultCamera)
                }
            }
            is CameraEvent.TimerClickEvent -> {
                if (isReady()) {
                    config.timer = event.timer
                }
            }
            is CameraEvent.ZoomChangedEvent ->{
                if (isReady()) {
                    cameraControl?.setLinearZoom(event.zoom)
                }
            }

            is CameraEvent.VideoResolutionEvent ->{
                if (isReady()){
                    // A new resolution is kept only when the camera is ready, and it takes effect
                    // in the rebind through setupCamera.
                    targetResolution = event.resolution
                    rebindCamera(CameraSettings.defaultCamera)
                }
            }
            //切换帧
            is CameraEvent.FrameRateEvent -> {
                if (isReady()) {
                    // The event's values are not read; the rebind rebuilds the preview and
                    // recorder from the current settings.
                    rebindCamera(CameraSettings.defaultCamera)
                }
            }
            else -> {}
        }
    }

    override fun onFocusHidden() {
        //重启动摄像头
        rebindCamera(CameraSettings.defaultCamera)
    }

    override fun cancelFocusRect() {
        super.cancelFocusRect()
        // Unbinds every use case, the preview included, so isReady stays false until setupCamera
        // runs again.
        ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
        binding.focusRect.setImageBitmap(null)
        //关闭手电筒
        cameraControl?.enableTorch(false)
    }

    override fun onPause() {
        super.onPause()
        // Stops an active recording through bindListener before cancelFocusRect releases the
        // camera and turns off the torch.
        if(recordingState == RecordState.RECORDING) bindListener()
        cancelFocusRect()
    }


    override fun unbindListener() {

    }
}
