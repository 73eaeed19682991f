/*
 * Shows the first screen on launch and records device facts on the first run. The facts are screen
 * size, 60 fps and 4K video support per camera, and JPEG and preview sizes, which go to
 * AppPreference and to JSON files under filesDir. Until the user has agreed, the screen shows
 * either a consent dialog or a start button with linked policy text, depending on locale or SIM
 * country. Once agreed, it goes straight to launchMainCamera, which fetches remote config and
 * hands over to MainCameraActivity.
 */
package com.galmelor.memorycamera.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.camera.config.CameraSettings
import com.camera.app.core.GdprRegions
import app.ui.binding.TextButtonBinding
import app.camera.preference.AppPreference
import app.onboarding.OnboardingDialogFragment
import app.camera.ui.PrivacyPolicyLinkSpan
import app.camera.ui.PrivacyPolicySpan
import app.camera.ui.SplashChoiceListener
import app.camera.ui.SplashClickListener
import remote.config.RemoteConfigRepo
import com.google.gson.Gson
import com.galmelor.memorycamera.AppApplication
import com.galmelor.memorycamera.BuildConfig
import com.galmelor.memorycamera.R
import com.text.span.SpanBuilder
import java.io.File
import java.util.Locale
import java.util.UUID

class PhoneSplashActivity : AppCompatActivity() {
    /**
     * Inflated on first access, which is the setContentView call in onCreate; the same instance
     * backs every later view lookup.
     */
    val binding: TextButtonBinding by lazy { TextButtonBinding.inflate(LayoutInflater.from(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The real display size, including system bars, is cached once; if the display is null
        // nothing is stored and hasScreenSize stays false, so the next launch retries.
        if (!AppPreference.hasScreenSize) {
            val displayMetrics = DisplayMetrics()
            windowManager?.defaultDisplay?.let {
                it.getRealMetrics(displayMetrics)
                AppPreference.screenWidth = displayMetrics.widthPixels;
                AppPreference.screenHeight = displayMetrics.heightPixels;
                AppPreference.hasScreenSize = true
            }
        }
        if (!AppPreference.hasAgreed) {
            // A GDPR country by locale or by the SIM's mobile country code needs the consent dialog
            if (GdprRegions.countries.any { it == Locale.getDefault().country } ||
                GdprRegions.mccCodes.any {
                    // simOperator is the MCC followed by the MNC, so "310260" gives "310"; a
                    // string of three characters or fewer becomes "" and then cannot match any
                    // code.
                    it.toString() == (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator.let { mccMnc ->
                        if (mccMnc != null && mccMnc.length > 3) {
                            mccMnc.substring(0, 3)
                        } else {
                            ""
                        }
                    }
                }
            ) {
                // The start button and description are hidden while the dialog is up, so the
                // dialog's listener is the only way onward from this screen.
                binding.startButton.visibility = View.GONE
                binding.description.visibility = View.GONE
                OnboardingDialogFragment().also { gdprDialog ->
                    gdprDialog.listener = SplashChoiceListener(this)
                    gdprDialog.show(
                        supportFragmentManager,
                        "GdprDialog"
                    )
                }
            } else {
                // Only reached for non-GDPR users who have not agreed; tapping the start button is
                // their path forward.
                binding.startButton.setOnClickListener(SplashClickListener(this))
                // Without LinkMovementMethod, the clickable spans built below would be drawn but
                // would not receive taps.
                binding.description.movementMethod = LinkMovementMethod.getInstance()
                // The text must contain at least one "#s" marker, otherwise parts[1] throws; piece
                // 0 precedes the privacy link and piece 1 the terms link.
                val parts = getString(R.string.phonecamera__rpdgtnih_hsalps).split("#s", limit = 3)
                // The text is assembled as piece 0, the privacy span, piece 1 and then the terms
                // span, each span built in its own SpanBuilder so it wraps only its own label.
                binding.description.text = SpanBuilder().apply {
                    appendText(parts[0])
                    appendText(SpanBuilder().apply {
                        appendSpan(
                            getString(R.string.splash_privacy_policy),
                            PrivacyPolicySpan(this@PhoneSplashActivity)
                        )
                    })
                    appendText(parts[1])
                    appendText(SpanBuilder().apply {
                        appendSpan(
                            getString(R.string.terms_and_conditions),
                            PrivacyPolicyLinkSpan(this@PhoneSplashActivity)
                        )
                    })
                }
            }
        } else {
            // Already agreed: nothing is shown and the main camera is launched directly.
            binding.startButton.visibility = View.GONE
            binding.description.visibility = View.GONE
            // The coroutine runs once the lifecycle is at least CREATED, after onCreate returns.
            lifecycleScope.launchWhenCreated {
                launchMainCamera(this@PhoneSplashActivity)
            }
        }
        // The flag is set before probing, so if anything below throws, the probe is not repeated
        // on later launches.
        if (!AppPreference.hasCameraCharacteristics) {
            AppPreference.hasCameraCharacteristics = true
            // Device-wide result: it becomes true once any encoder reaches the target size, and it
            // is shared by both camera facings below.
            var support4K: Boolean = false
            val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val codecInfos = codecList.codecInfos
            // Any H.264 encoder that could be queried and reaches the size sets the flag
            for (codecInfo in codecInfos) {
                try {
                    if (codecInfo.isEncoder) {
                        // getCapabilitiesForType throws for codecs without AVC support; the empty
                        // catch skips those codecs and leaves support4K unchanged.
                        val capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        // Both the width upper bound and the height upper bound must reach the
                        // size from CameraSettings.resolveSize(0); OR-ing with the previous value
                        // keeps an earlier true.
                        support4K = support4K || capabilities.videoCapabilities.supportedWidths.upper >= CameraSettings.resolveSize(
                            0
                        ).width &&
                            capabilities.videoCapabilities.supportedHeights.upper >= CameraSettings.resolveSize(
                                0
                            ).height
                    }
                } catch (th: Throwable) {
                }
            }
            val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val ids = cm.cameraIdList
            // Reused for each camera; it is always assigned before being read in either branch.
            var isHighSpeedVideo60Supported: Boolean
            for (id in ids) {
                // Only lens facings 0 (front) and 1 (back) are handled, the front camera being
                // stored under the front keys and files and the back camera under the rear ones.
                when (cm.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
                    0 -> {
                        val cameraCharacteristics = cm.getCameraCharacteristics(id)
                        val availableTargetFpsRanges =
                            cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        // Only an exact upper bound of 60 counts, so [30,60] qualifies but
                        // [60,120] does not; a null range array gives false.
                        isHighSpeedVideo60Supported = availableTargetFpsRanges?.any { it.upper == 60 }
                            ?: false
                        AppPreference.cameraFrontIsSupportVideo60P = isHighSpeedVideo60Supported
                        val map =
                            cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        // With no stream configuration map, no resolution files are written and
                        // the 4K flag for this facing keeps its earlier value.
                        if (map != null) {
                            // A null size array becomes an empty list, so the JSON file is still
                            // written, with no resolutions in it.
                            val supportImageList =
                                map.getOutputSizes(ImageFormat.JPEG)?.toList()
                                    ?.map { CameraSettings.Resolution(it.width, it.height) }
                                    ?: listOf()
                            CameraSettings.CameraResolution(
                                0,
                                "image",
                                supportImageList
                            ).apply {
                                val file =
                                    File(
                                        AppApplication.app.filesDir,
                                        "camera_front_image_resolution.json"
                                    )
                                // writeText replaces any existing file, so the JSON always
                                // reflects the latest probe.
                                file.writeText(Gson().toJson(this))
                            }
                            // SurfaceTexture output sizes are taken as the video sizes for this
                            // camera.
                            val supportVideoList = map.getOutputSizes(SurfaceTexture::class.java)
                                ?.toList()
                                ?.map { CameraSettings.Resolution(it.width, it.height) } ?: listOf()
                            CameraSettings.CameraResolution(
                                0,
                                "video",
                                supportVideoList
                            ).apply {
                                val file =
                                    File(
                                        AppApplication.app.filesDir,
                                        "camera_front_video_resolution.json"
                                    )
                                file.writeText(Gson().toJson(this))
                            }
                            val videoList = map.getOutputSizes(SurfaceTexture::class.java)?.toList()
                            // Requires both an encoder that passed the check above and a camera
                            // output at least 3840 wide; for example, 3840x2160 qualifies.
                            AppPreference.cameraFrontIsSupportVideo4K =
                                support4K && videoList?.any { size -> size.width >= 3840 } ?: false
                        }
                    }
                    1 -> {
                        // Same probe as the front branch, stored under the back preference keys
                        // and the rear file names.
                        val cameraCharacteristics = cm.getCameraCharacteristics(id)
                        val availableTargetFpsRanges =
                            cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        isHighSpeedVideo60Supported = availableTargetFpsRanges?.any { it.upper == 60 }
                            ?: false
                        AppPreference.cameraBackIsSupportVideo60P = isHighSpeedVideo60Supported
                        val map =
                            cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        if (map != null) {
                            val supportImageList =
                                map.getOutputSizes(ImageFormat.JPEG)?.toList()
                                    ?.map { CameraSettings.Resolution(it.width, it.height) }
                                    ?: listOf()
                            CameraSettings.CameraResolution(
                                1,
                                "image",
                                supportImageList
                            ).apply {
                                val file =
                                    File(
                                        AppApplication.app.filesDir,
                                        "camera_rear_image_resolution.json"
                                    )
                                // Overwrites the rear image file from any earlier run.
                                file.writeText(Gson().toJson(this))
                            }
                            val supportVideoList = map.getOutputSizes(SurfaceTexture::class.java)
                                ?.toList()
                                ?.map { CameraSettings.Resolution(it.width, it.height) } ?: listOf()
                            CameraSettings.CameraResolution(
                                1,
                                "video",
                                supportVideoList
                            ).apply {
                                val file =
                                    File(
                                        AppApplication.app.filesDir,
                                        "camera_rear_video_resolution.json"
                                    )
                                file.writeText(Gson().toJson(this))
                            }
                            val videoList = map.getOutputSizes(SurfaceTexture::class.java)?.toList()
                            // Same rule as the front: AVC encoder support plus a rear output at
                            // least 3840 wide.
                            AppPreference.cameraBackIsSupportVideo4K =
                                support4K && videoList?.any { size -> size.width >= 3840 } ?: false
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun launchMainCamera(activity: PhoneSplashActivity) {
            val telephonyManager =
                activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val mccMnc = telephonyManager.simOperator
            // Same MCC extraction as in onCreate; a missing or short operator string yields "".
            val mcc = if (mccMnc != null && mccMnc.length > 3) {
                mccMnc.substring(0, 3)
            } else {
                ""
            }
            // After consent, the system Android ID is used and any exception reading it gives "";
            // before consent, a stored random value is used instead.
            val androidId =
                (if (AppPreference.hasAgreed) {
                    try {
                        Settings.System.getString(
                            AppApplication.app.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    } catch (th: Exception) {
                        ""
                    }
                } else {
                    // Generated once and persisted, so the value stays stable across launches: a
                    // UUID with its dashes removed, giving 32 hex characters.
                    if (AppPreference.gdprRandomAndroidId.isNullOrEmpty()) {
                        AppPreference.gdprRandomAndroidId = UUID.randomUUID().toString().replace("-", "")
                    }
                    AppPreference.gdprRandomAndroidId
                }).let { androidId ->

                    if (!androidId.isNullOrEmpty()) {
                        try {
                            // Only the last character is passed on, so an id ending in "f" yields
                            // "f"; a null or empty id yields "".
                            androidId.substring(androidId.length - 1)
                        } catch (th: Exception) {
                            ""
                        }
                    } else {
                        ""
                    }
                }
            val packageManager: PackageManager =
                AppApplication.app.packageManager
            // The app's own versionName, looked up by its application id.
            val version = packageManager.getPackageInfo(
                BuildConfig.APPLICATION_ID,
                PackageManager.GET_ACTIVITIES
            ).versionName
            RemoteConfigRepo.fetchConfig(mcc, androidId, version)
            // The main camera is started before finish, so this splash is not left behind in the
            // back stack.
            Intent(activity, MainCameraActivity::class.java).apply {
                activity.startActivity(this)
            }
            activity.finish()
        }
    }
}
