package app.camera.config

import android.util.Size
import app.camera.preference.AppPreference
import androidx.camera.core.CameraSelector
import androidx.camera.video.Quality

/**
 * Mô phỏng thông số chọn được add vào config camera từ các sharePreferences
 */
object CameraSettings {

    /**
     * Lớp holder đóng gói cấu hình camera
     */
    data class CameraConfig(
        var rearPhotoQuality: Int = AppPreference.cameraBackPhotoQuality,
        var rearVideoQuality: Int = AppPreference.cameraBackVideoQuality,
        var frontPhotoQuality: Int = AppPreference.cameraFrontPhotoQuality,
        var frontVideoQuality: Int = AppPreference.cameraFrontVideoQuality,
        var timer: Int = AppPreference.cameraTimer,
        var timerShort: Int = AppPreference.cameraTimerShortVideo, // Short video timer
        var cameraId: Int = AppPreference.cameraId,
        var cameraFlash: Int = AppPreference.cameraFlash,
        var ratio: Int = 1, // Giá trị cố định, không đọc từ preference
        var zoom: Int = AppPreference.cameraLens,
        var captureMode: Int = 0,
    )

    /**
     * Built once when this object is first initialised, so it holds the preference values from
     * that moment and does not follow later preference changes.
     */
    val defaultConfig = CameraConfig()

    /** Camera mặc định, chọn theo cameraId của cấu hình mặc định */
    var defaultCamera: CameraSelector = if (defaultConfig.cameraId != CameraSelector.LENS_FACING_FRONT) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * @param cameraId ID của cam (0 hoặc 1)
     * @return true nếu camera đang xét là support quay video 4K, false thì ngược lại
     */
    fun isVideo4KSupported(cameraId: Int): Boolean {
        // Id 0 reads the front-camera flag and id 1 the back-camera flag; any other id throws
        // IllegalArgumentException instead of returning false.
        return when (cameraId) {
            0 -> AppPreference.cameraFrontIsSupportVideo4K

            1 -> AppPreference.cameraBackIsSupportVideo4K

            else -> throw IllegalArgumentException("isSupportVideo4K, error cameraId")
        }
    }

    /**
     * @param quality the camera's quality
     * @return the resolution's size representing for the camera's quality
     * 0 -> 3840 x 2160, 1 -> 1920 x 1080, 2 -> 1280 x 720, 3 -> 854 x 480, khác -> 1920 x 1080
     */
    fun resolveSize(quality: Int): Size {
        // Any unlisted quality, such as 5 or -1, falls back to 1920 x 1080, the same size as
        // quality 1. Every size is landscape, width before height.
        return when (quality) {
            0 -> Size(3840, 2160)

            1 -> Size(1920, 1080)

            2 -> Size(1280, 720)

            3 -> Size(854, 480)

            else -> Size(1920, 1080)
        }
    }

    /**
     * The recording quality of the camera's quality, the same steps as [resolveSize]:
     * 0 -> UHD, 1 -> FHD, 2 -> HD, 3 -> SD, others -> FHD
     */
    fun videoQuality(quality: Int): Quality {
        return when (quality) {
            0 -> Quality.UHD
            2 -> Quality.HD
            3 -> Quality.SD
            else -> Quality.FHD
        }
    }

    /**
     * Độ phân giải (rộng x cao)
     */
    data class Resolution(val width: Int, val height: Int)

    /**
     * Khoá config cho 1 cam (front/back)
     * @param id id của cam
     * @param type type chung của cam
     * @param resolutions list chứa các Resolution (width x height) của cam đó
     */
    data class CameraResolution(val id: Int, val type: String, val resolutions: List<Resolution>)

}
