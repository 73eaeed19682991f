/*
 * Runs a CameraX photo screen: it inflates an overlay holding a preview view and a focus image,
 * binds a Preview and an ImageCapture to this fragment's lifecycle, and saves shots to files the
 * view model creates. A shutter press does nothing until setupCamera's coroutine has built
 * imageCapture. Presses either shoot at once or start a one-second-step countdown job, which
 * onPause, back presses and cancelCountdown can stop. Settings live in a per-class CameraConfig in
 * the view model's fileMap; camera events update it, and setupCamera reads it on the next bind.
 */
package app.camera.capture

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Rational
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.camera.config.CameraSettings
import app.camera.event.CameraEvent
import app.camera.event.CameraUiEvent
import app.camera.mode.CaptureMode
import app.ui.binding.CameraOverlayBinding
import com.galmelor.memorycamera.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Open so subclasses can change the capture mode, the config entry and the values passed to
 * setupCamera.
 */
open class NormalCameraFragment : AbsCameraXFragment() {

    // layout and view ids of the camera overlay; a missing view reports its id
    val binding by lazy {
        // Inflated without a parent; the lazy builds it once per fragment instance, so
        // onCreateView returns the same root on every call.
        val view = LayoutInflater.from(requireContext()).inflate(2131558560, null, false)
        // missingId follows the lookup in progress, so the exception names the first view that is
        // absent.
        var missingId = 2131362199
        val focusRectView = view.findViewById<ImageView>(2131362199)
        if (focusRectView != null) {
            missingId = 2131362555
            val viewFinderView = view.findViewById<PreviewView>(2131362555)
            if (viewFinderView != null) {
                return@lazy CameraOverlayBinding(view as ConstraintLayout, focusRectView, viewFinderView)
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * Null until the coroutine in setupCamera builds it; the shutter paths skip the shot while it
     * is null.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Built synchronously in setupCamera, so isCameraBound can test it before the async bind
     * finishes.
     */
    var preview: Preview? = null
    var cameraInfo: CameraInfo? = null
    /**
     * Tested through isActive by onShutterClicked and cancelCountdown, and set back to null when a
     * countdown ends or is cancelled.
     */
    var countdownJob: Job? = null

    /**
     * Saves one shot to a new file from the view model and publishes the resulting URI through
     * uriLiveData.
     */
    open fun takePicture(imageCapture: ImageCapture) {
        println("[CAMERA][181] takePicture, $imageCapture")
        viewModel.ensureFolder()
        val file = viewModel.createImageFile(null, 1)
        val metadata = ImageCapture.Metadata().apply {
            // Mirrors the image only when the configured default camera is the front one.
            isReversedHorizontal = CameraSettings.defaultCamera == CameraSelector.DEFAULT_FRONT_CAMERA
        }
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // degrees to a surface rotation
        val targetRotation = when (rotation) {
            -90 -> 3
            // Example: rotation 180 gives surface rotation 2, and any value other than -90, 90 or
            // 180 falls back to 0.
            180 -> 2
            90 -> 1
            else -> 0
        }
        // apply the new rotation; ImageCapture turns the crop aspect ratio with it
        imageCapture.setTargetRotation(targetRotation)
        val callback = object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // savedUri can be null for file output, so the file's own URI is used instead.
                val savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                scanMediaFile(savedUri)
                // Setting value directly works because this callback runs on the main executor
                // passed to takePicture.
                viewModel.uriLiveData.value = savedUri
                println("[CAMERA][209] onImageSaved")
                (activity as? MainCameraActivity)?.onPictureSaved(captureMode)
            }

            // Failures are only logged: no URI is published and the activity is not told.
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
                println("[CAMERA][198] onError, ${exception.message}")
            }
        }
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(requireContext()), callback)
    }

    /**
     * config.ratio is used as both mode and ratio: 1 gives a 16:9 target with a 9:16 crop, and 0
     * gives 4:3 with a 3:4 crop.
     */
    open fun startCamera(cameraSelector: CameraSelector) {
        setupCamera(cameraSelector, config.ratio, config.ratio)
    }

    @SuppressLint("ClickableViewAccessibility", "UnsafeExperimentalUsageError")
    override fun setupCamera(cameraSelector: CameraSelector, mode: Int, ratio: Int) {
        super.setupCamera(cameraSelector, mode, ratio)
        // Quality comes from the front or rear setting, chosen by the default camera.
        val quality = if (CameraSettings.defaultCamera == CameraSelector.DEFAULT_FRONT_CAMERA)
            CameraSettings.defaultConfig.frontPhotoQuality
         else CameraSettings.defaultConfig.rearPhotoQuality;
        binding.viewFinder.apply {
            visibility = View.VISIBLE
            previewStreamState.apply {
                // Clearing earlier observers first stops repeated setups from stacking observers
                // that would each post the ready event.
                removeObservers(requireActivity())
                observe(requireActivity(), object : Observer<PreviewView.StreamState?> {
                    override fun onChanged(t: PreviewView.StreamState?) {
                        // Ordinal 1 is STREAMING, so the ready event, carrying the chosen quality,
                        // is posted once frames flow.
                        if (t != null && t.ordinal == 1) {
                            viewModel.cameraReadyLiveData.value = CameraUiEvent.CameraReadyEvent(1, quality)
                        }
                    }
                })
            }
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }.setOnTouchListener { _, e ->
            gestureDetector.onTouchEvent(e)
            // Returning true consumes every touch, so only gestureDetector handles them.
            true
        }
        preview = Preview.Builder().apply {
            setTargetAspectRatio(if (mode == 1) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3)
        }.build().also { m -> m.setSurfaceProvider(binding.viewFinder.surfaceProvider) }
        lifecycleScope.launch(Dispatchers.Main) {
            val cameraProvider = ProcessCameraProvider.awaitInstance(requireContext())
            val builder = ImageCapture.Builder()
            builder.setFlashMode(config.cameraFlash)
            builder.setTargetAspectRatio(if (mode == 1) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3)
            // Quality 1 caps at 1920x1080, 2 at 1280x720, and any other value at 3840x2160.
            val size = when (quality) {
                1 -> Size(1920, 1080)
                2 -> Size(1280, 720)
                else -> Size(3840, 2160)
            }
            builder.setMaxResolution(size)
            val capture = builder.build()
            // Ratio 0 crops to 3:4, 1 to 9:16, and any other value, including -1, to a square.
            capture.setCropAspectRatio(when (ratio) {
                0 -> Rational(3, 4)
                1 -> Rational(9, 16)
                else -> Rational(1, 1)
            })
            imageCapture = capture
            try {
                // Clears all earlier use cases so that only this preview and capture pair stays
                // bound.
                cameraProvider.unbindAll()
                this@NormalCameraFragment.applyAspectRatio(
                    binding.root, binding.viewFinder.id, ratio
                )
                // Binding errors, and the exception for a zoom level other than 0, 1 or 2, are
                // caught below and only printed.
                cameraProvider.bindToLifecycle(
                    this@NormalCameraFragment, cameraSelector, preview, imageCapture
                ).run {
                    this@NormalCameraFragment.cameraControl = this.cameraControl.apply {
                        setLinearZoom(
                            when (config.zoom) {
                                0 -> 0f
                                1 -> 0.5f
                                2 -> 1f
                                else -> throw IllegalArgumentException("error zoom value")
                            }
                        )
                    }
                    this@NormalCameraFragment.cameraInfo = this.cameraInfo
                    this.cameraInfo.let {
                        val range = it.exposureState.exposureCompensationRange
                        zoomOffset = range.lower
                        // The exposure range is split into 100 steps; a range of -12 to 12 gives
                        // zoomOffset -12 and zoomScale 0.24.
                        zoomScale =
                            (range.upper - range.lower) / 100f
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onShutterClicked() {
        println("[CAMERA][160] onShutterClicked, ${config.timer}")
        // A timer of 0 shoots at once; otherwise a countdown starts unless one is already active.
        when {
            config.timer == 0 -> {
                println("[CAMERA][162] onShutterClicked")
                imageCapture?.let {
                    println("[CAMERA][164] onShutterClicked")
                    takePicture(it)
                }
            }
            // A press while a countdown runs is ignored, so only one countdown shoots.
            countdownJob?.isActive != true -> {
                countdownJob = lifecycleScope.launch(Dispatchers.Main) {
                    // -1 is posted before counting, and -2 after the shot or on cancel.
                    viewModel.uiEventLiveData.value = CameraUiEvent.CountDownEvent(-1)
                    var timer = config.timer
                    if (timer >= 0) {
                        // Trace: timer 3 waits one second, posts 3, 2, 1 and 0 a second apart,
                        // then shoots about four seconds after the press.
                        delay(1000) // 1s
                        do {
                            viewModel.uiEventLiveData.value = CameraUiEvent.CountDownEvent(timer)
                            timer--
                            if (timer < 0) {
                                break
                            }
                            delay(1000) // 1s
                        } while (true)
                    }
                    imageCapture?.let {
                        takePicture(it)
                    }
                    viewModel.uiEventLiveData.value = CameraUiEvent.CountDownEvent(-2)
                    // Cleared so that the next press can start a new countdown.
                    countdownJob = null
                }
            }
        }
    }

    /**
     * Returns true only when a running countdown was stopped; its shot then never happens, and -2
     * is posted with false.
     */
    fun cancelCountdown(): Boolean {
        if (countdownJob?.isActive == true) {
            countdownJob?.cancel()
            countdownJob = null
            viewModel.uiEventLiveData.value = CameraUiEvent.CountDownEvent(-2, false)
            return true
        }
        return false
    }

    override val focusImageView: ImageView
        get() = binding.focusRect

    override fun getPreviewView(): View = binding.viewFinder

    open val captureMode: CaptureMode
        get() = CaptureMode.camera

    override val config: CameraSettings.CameraConfig
        get() {
            // Keyed by the runtime class name, so a subclass that does not override this gets its
            // own entry; the first access creates one with ratio 0.
            val key = javaClass.simpleName
            if (!viewModel.fileMap.containsKey(key)) {
                viewModel.fileMap[key] = CameraSettings.CameraConfig().apply {
                    ratio = 0
                }
            }
            return viewModel.fileMap[key] ?: error("No current config on $key")
        }

    override fun getFragmentTag() = "NormalCameraFragment"

    override fun isCameraBound(): Boolean {
        // get() blocks on the provider future; this is false before setupCamera has built a
        // preview.
        return preview != null && ProcessCameraProvider.getInstance(requireContext()).get().isBound(preview!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The countdown is cancelled before release, so no shot fires after unbindAll.
        cancelCountdown()
        releaseCamera()
    }

    override fun releaseCamera() {
        super.releaseCamera()
        ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
        binding.focusRect.setImageBitmap(null)
    }

    override fun onCameraIdle() {
    }

    override fun onCameraEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.ZoomChangedEvent -> {
                // Stored as the level setupCamera maps back: 0, 0.5 and 1 become 0, 1 and 2.
                config.zoom = (event.zoom * 2).toInt()
                cameraControl?.setLinearZoom(event.zoom)
            }
            is CameraEvent.CameraSwitchEvent -> {
                // Stays hidden until the next setupCamera makes the view visible again.
                binding.viewFinder.visibility = View.INVISIBLE
            }
            is CameraEvent.RatioClickEvent -> {
                config.ratio = event.ratioMode
                // The new ratio takes effect at once only while bound; otherwise it waits for the
                // next startCamera.
                if (isCameraBound()) onSetup()
            }
            is CameraEvent.TimerClickEvent -> {
                config.timer = event.timer
            }
            is CameraEvent.FlashClickEvent -> {
                val flashMode = event.flashMode
                // Stored even while no capture exists; setupCamera applies it through setFlashMode
                // on the next bind.
                config.cameraFlash = flashMode
                imageCapture?.also {
                    // 0, 1 and 2 are ImageCapture's auto, on and off flash modes.
                    if (flashMode != 0 && flashMode != 1 && flashMode != 2) {
                        throw IllegalArgumentException("Invalid flash mode: $flashMode")
                    }
                    it.flashMode = flashMode
                }
            }
            else -> {}
        }
    }

    override fun startDefaultCamera() {
        startCamera(CameraSettings.defaultCamera)
    }

    override fun onSetup() = startDefaultCamera()

    override fun isReady() = isCameraBound()

    /**
     * Binding the listener fires the shutter path directly.
     */
    override fun bindListener() = onShutterClicked()

    override fun unbindListener() {}

    override fun handleBackPress(): Boolean {
        // A back press is consumed only when a countdown was running.
        return cancelCountdown()
    }
}
