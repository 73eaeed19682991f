package app.camera.capture

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.Rational
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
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
import o.d.a.e.d2
import o.d.b.a2
import o.d.b.b0
import o.d.b.b2
import o.d.b.f3
import o.d.b.m2
import o.d.b.r3.f1
import o.d.b.r3.o0
import o.d.b.r3.r0
import o.d.b.r3.t0
import o.d.b.r3.u0
import o.d.b.u2
import o.d.c.c_2
import o.s.w

open class NormalCameraFragment : AbsCameraXFragment() {

    // layout and view ids of the camera overlay; a missing view reports its id
    val binding by lazy {
        // Inflated with no parent; the lazy binding keeps this one view for the fragment's whole
        // life, so onCreateView always returns the same root.
        val view = LayoutInflater.from(requireContext()).inflate(2131558560, null, false)
        // missingId is advanced only after each lookup succeeds, so the exception names the first
        // view that was not found.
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

    var imageCapture: m2? = null
    var preview: f3? = null
    var cameraInfo: a2? = null
    var countdownJob: Job? = null

    open fun takePicture(imageCapture: m2) {
        println("[CAMERA][181] takePicture, $imageCapture")
        viewModel.ensureFolder()
        val file = viewModel.createImageFile(null, 1)
        val metadata = m2.i().apply {
            a = CameraSettings.defaultCamera == b2.b
        }
        val outputFileOptions = m2.l_2(file, null, null, null, null, metadata)
        // degrees to a surface rotation
        val targetRotation = when (rotation) {
            -90 -> 3
            180 -> 2
            90 -> 1
            else -> 0
        }
        // apply the new rotation and turn the crop aspect ratio with it
        val oldRotation = imageCapture.h()
        // The crop ratio is turned only when w() reports a change and a ratio was already set.
        if (imageCapture.w(targetRotation) && imageCapture.s != null) {
            val oldDegrees = MediaSessionCompat.x0(oldRotation)
            imageCapture.s = MediaSessionCompat.R(
                Math.abs(MediaSessionCompat.x0(targetRotation) - oldDegrees), imageCapture.s
            )
        }
        val callback = object : m2.k {
            override fun a(outputFileResults: m2.m) {
                // Falls back to the local file's URI when the result carries none.
                val savedUri = outputFileResults.a ?: Uri.fromFile(file)
                scanMediaFile(savedUri)
                viewModel.uriLiveData.k(savedUri)
                println("[CAMERA][209] onImageSaved")
                (activity as? MainCameraActivity)?.onPictureSaved(captureMode)
            }

            override fun b(exception: u2) {
                exception.printStackTrace()
                println("[CAMERA][198] onError, ${exception.message}")
            }
        }
        imageCapture.F.execute(b0(imageCapture, outputFileOptions, executor, callback))
    }

    open fun startCamera(cameraSelector: b2) {
        setupCamera(cameraSelector, config.ratio, config.ratio)
    }

    @SuppressLint("ClickableViewAccessibility", "UnsafeExperimentalUsageError")
    override fun setupCamera(cameraSelector: b2, mode: Int, ratio: Int) {
        super.setupCamera(cameraSelector, mode, ratio)
        val quality = if (CameraSettings.defaultCamera == b2.b)
            CameraSettings.defaultConfig.frontPhotoQuality
         else CameraSettings.defaultConfig.rearPhotoQuality;
        binding.viewFinder.apply {
            visibility = View.VISIBLE
            previewStreamState.apply {
                i(requireActivity())
                d(requireActivity(), object : w<PreviewView.e> {
                    override fun a(t: PreviewView.e?) {
                        if (t != null && t.ordinal == 1) {
                            viewModel.itemLiveData.k(CameraUiEvent.CameraReadyEvent(1, quality))
                        }
                    }
                })
            }
            scaleType = PreviewView.d.FILL_CENTER
        }.setOnTouchListener { _, e ->
            gestureDetector.value.onTouchEvent(e)
            true
        }
        preview = f3.b_2().apply {
            g(if (mode == 1) 1 else 0)
        }.e().also { m -> m.B(binding.viewFinder.surfaceProvider) }
        lifecycleScope.launch(Dispatchers.Main) {
            val cameraProvider = c_2.b(requireContext()).await()
            val builder = m2.c_2(f1.B())
            builder.a.D(r0.u, o0.c_2.OPTIONAL, config.cameraFlash)
            builder.a.D(u0.b, o0.c_2.OPTIONAL, mode)
            // Quality 1 is 1920x1080, 2 is 1280x720, and every other value, 0 included, gets
            // 3840x2160.
            val size = when (quality) {
                1 -> Size(1920, 1080)
                2 -> Size(1280, 720)
                else -> Size(3840, 2160)
            }
            builder.a.D(u0.f, o0.c_2.OPTIONAL, size)
            // check the options before creating the use case
            if (builder.a.g(u0.b, null) != null && builder.a.g(u0.d, null) != null) {
                throw IllegalArgumentException(
                    "Cannot use both setTargetResolution and setTargetAspectRatio on the same config."
                )
            }
            // An explicit buffer format may not be combined with r0.w; without one, r0.w set picks
            // 35, otherwise 256.
            val bufferFormat = builder.a.g(r0.x, null)
            if (bufferFormat != null) {
                MediaSessionCompat.o(
                    builder.a.g(r0.w, null) == null,
                    "Cannot set buffer format with CaptureProcessor defined."
                )
                builder.a.D(t0.a, o0.c_2.OPTIONAL, bufferFormat)
            } else if (builder.a.g(r0.w, null) != null) {
                builder.a.D(t0.a, o0.c_2.OPTIONAL, 35)
            } else {
                builder.a.D(t0.a, o0.c_2.OPTIONAL, 256)
            }
            val capture = m2(builder.c())
            val targetResolution = builder.a.g(u0.d, null)
            if (targetResolution != null) {
                capture.s = Rational(targetResolution.width, targetResolution.height)
            }
            // The outstanding image count defaults to 2 when unset.
            MediaSessionCompat.o(
                builder.a.g(r0.y, 2) >= 1,
                "Maximum outstanding image count must be at least 1"
            )
            MediaSessionCompat.r(
                builder.a.g(o.d.b.s3.e.n, MediaSessionCompat.Y()),
                "The IO executor can't be null"
            )
            // config.cameraFlash went in above, so a stored value outside 0 to 2 throws here,
            // before imageCapture is assigned and before anything is bound.
            if (builder.a.b(r0.u)) {
                val flashMode = builder.a.a(r0.u)
                if (flashMode != 0 && flashMode != 1 && flashMode != 2) {
                    throw IllegalArgumentException("The flash mode is not allowed to set: $flashMode")
                }
            }
            // Ratio 0 is 3:4 and 1 is 9:16; anything else, such as 2 or the -1 that
            // SquareCameraFragment passes, gives 1:1.
            capture.s = when (ratio) {
                0 -> Rational(3, 4)
                1 -> Rational(9, 16)
                else -> Rational(1, 1)
            }
            // Assigned before the bind attempt, so the shutter can use it even when binding fails
            // below.
            imageCapture = capture
            try {
                cameraProvider.e()
                this@NormalCameraFragment.applyAspectRatio(
                    binding.root, binding.viewFinder.id, ratio
                )
                cameraProvider.a(
                    this@NormalCameraFragment, cameraSelector, preview, imageCapture
                ).run {
                    val camera = this as LifecycleCamera
                    this@NormalCameraFragment.cameraControl = camera.s.f().apply {
                        // Zoom 0, 1 and 2 map to 0, 0.5 and 1; any other value throws, is caught
                        // below, and leaves cameraInfo and the zoom fields unset.
                        b(
                            when (config.zoom) {
                                0 -> 0f
                                1 -> 0.5f
                                2 -> 1f
                                else -> throw IllegalArgumentException("error zoom value")
                            }
                        )
                    }
                    cameraInfo = camera.i()
                    camera.i().let {
                        val range = (it.c() as d2).a()
                        zoomOffset = range.lower
                        // The zoom range is split into 100 steps; a range of 1 to 8 gives
                        // zoomOffset 1 and zoomScale 0.07.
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
        when {
            config.timer == 0 -> {
                println("[CAMERA][162] onShutterClicked")
                imageCapture?.let {
                    println("[CAMERA][164] onShutterClicked")
                    takePicture(it)
                }
            }
            else -> {
                // Timer 3 sends -1, then 3, 2, 1 and 0 one second apart, and shoots at about 4
                // seconds; a negative timer shoots without waiting.
                countdownJob = lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.recordingLiveData.k(CameraUiEvent.CountDownEvent(-1))
                    var timer = config.timer
                    if (timer >= 0) {
                        delay(1000) // 1s
                        do {
                            viewModel.recordingLiveData.k(CameraUiEvent.CountDownEvent(timer))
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
                    // -2 closes the countdown on the UI whether or not a picture could be taken.
                    viewModel.recordingLiveData.k(CameraUiEvent.CountDownEvent(-2))
                    countdownJob = null
                }
            }
        }
    }

    fun cancelCountdown(): Boolean {
        // Returns true only when a countdown was running, which is what lets back press be
        // consumed.
        if (countdownJob?.isActive == true) {
            countdownJob?.cancel()
            countdownJob = null
            viewModel.recordingLiveData.k(CameraUiEvent.CountDownEvent(-2, false))
            return true
        }
        return false
    }

    override val focusRect: ImageView
        get() = binding.focusRect

    override val previewView: View
        get() = binding.viewFinder

    open val captureMode: CaptureMode
        get() = CaptureMode.camera

    override val config: CameraSettings.CameraConfig
        get() {
            val key = javaClass.simpleName
            // Keyed by the runtime class name, so a subclass that does not override this gets its
            // own entry, starting at ratio 0.
            if (!viewModel.fileMap.containsKey(key)) {
                viewModel.fileMap[key] = CameraSettings.CameraConfig().apply {
                    ratio = 0
                }
            }
            return viewModel.fileMap[key] ?: error("No current config on $key")
        }

    override fun getFragmentTag() = "NormalCameraFragment"

    override fun isCameraBound(): Boolean {
        // Returns false until a preview exists; get() waits on the provider future.
        return preview != null && c_2.b(requireContext()).get().c(preview!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Cancelled before release so a pending countdown cannot shoot after the camera is let go.
        cancelCountdown()
        releaseCamera()
    }

    override fun releaseCamera() {
        super.releaseCamera()
        c_2.b(requireContext()).get().e()
        binding.focusRect.setImageBitmap(null)
    }

    override fun onCameraIdle() {
    }

    override fun onCameraEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.ZoomChangedEvent -> {
                cameraControl?.b(event.zoom)
            }
            is CameraEvent.CameraSwitchEvent -> {
                // setupCamera makes the view finder visible again.
                binding.viewFinder.visibility = View.INVISIBLE
            }
            is CameraEvent.RatioClickEvent -> {
                config.ratio = event.ratioMode
                // When not bound, the new ratio only takes effect at the next setup.
                if (isCameraBound()) onSetup()
            }
            is CameraEvent.TimerClickEvent -> {
                config.timer = event.timer
            }
            is CameraEvent.FlashClickEvent -> {
                val flashMode = event.flashMode
                // Stored before validation, and validation runs only when imageCapture exists.
                config.cameraFlash = flashMode
                imageCapture?.also {
                    if (flashMode != 0 && flashMode != 1 && flashMode != 2) {
                        throw IllegalArgumentException("Invalid flash mode: $flashMode")
                    }
                    // Mode change and F() run together under it.q.
                    synchronized(it.q) {
                        it.r = flashMode
                        it.F()
                    }
                }
            }
        }
    }

    override fun startDefaultCamera() {
        startCamera(CameraSettings.defaultCamera)
    }

    override fun handleBackPress(): Boolean {
        return cancelCountdown()
    }
}
