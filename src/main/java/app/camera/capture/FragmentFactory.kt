package app.camera.capture

import androidx.core.os.bundleOf
import app.camera.mode.CaptureMode

/**
 * Creates the app's fragments: a capture mode's fragment, the gallery detail pager or a web page.
 */
object FragmentFactory {
    const val EXTRA_ARG = "extra_arg"

    enum class FragmentType { CAPTURE, GALLERY_DETAIL, WEB_VIEW }

    fun createFragment(fragmentType: FragmentType, extraArg: Any?): BaseFragment {
        val fragment = when (fragmentType) {
            FragmentType.CAPTURE -> when (extraArg as CaptureMode) {
                CaptureMode.camera -> NormalCameraFragment()
                CaptureMode.square -> SquareCameraFragment()
                CaptureMode.video -> VideoCameraFragment()
                CaptureMode.short_video -> TimerVideoFragment()
                CaptureMode.gpu_video -> GpuVideoRecorderFragment()
            }
            FragmentType.GALLERY_DETAIL -> GalleryFragment()
            FragmentType.WEB_VIEW -> WebFragment()
        }
        if (fragmentType != FragmentType.CAPTURE) {
            fragment.arguments = bundleOf(EXTRA_ARG to extraArg)
        }
        return fragment
    }
}
