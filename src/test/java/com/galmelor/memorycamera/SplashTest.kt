/*
 * Robolectric tests of the first-launch flow, each starting from cleared consent and probe flags,
 * registered cameras and the review-on-update config file. A German locale or a German SIM brings
 * up the GDPR dialog, whose link, consent button and back key are driven. Any other locale shows a
 * Start button with two policy links. Consent must set AppPreference.hasAgreed, send a config
 * request carrying every ConfigServer.PARAMS entry, save the config and lead to
 * MainCameraActivity. The camera probe must write four resolution files and the 60p/4K flags once
 * and not run again on later launches.
 */
package com.galmelor.memorycamera

import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Range
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.camera.capture.WebFragment
import app.camera.config.text.LinkTextMovement
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.activity.PhoneWebViewActivity
import com.galmelor.memorycamera.example.AppHost
import configserver.ConfigServer
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StreamConfigurationMapBuilder
import remote.config.PopupConfig
import remote.config.RemoteConfigRepo

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every policy link in these tests, the GDPR one and both Start-screen spans, is expected to
     * open this same URL.
     */
    private val privacy = "https://policy.example/privacy_policy.html"

    /**
     * Clearing hasCameraCharacteristics lets the first launch of each test run the camera probe,
     * which the probe assertions rely on; the cameras are registered before any launch so the
     * probe can find them.
     */
    @Before
    fun reset() {
        AppPreference.hasAgreed = false
        AppPreference.hasCameraCharacteristics = false
        AppHost.registerCameras()
        AppHost.serveConfig("review-on-update.json")
    }

    /**
     * Returns null when no fragment carries the tag; the cast assumes every launched screen is a
     * FragmentActivity.
     */
    private fun dialog(activity: Activity, tag: String) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** The policy page opened by the last tap loads [url]; up closes it. */
    private fun assertPolicyPage(url: String) {
        // The page must host exactly one fragment, a WebFragment, and the URL compared is the last
        // one its WebView loaded.
        val page = AppHost.follow() as PhoneWebViewActivity
        val web = page.supportFragmentManager.fragments.single() as WebFragment
        assertEquals(url, shadowOf(web.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val toolbar = page.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun consentUnderGdprLocaleStoresItFetchesConfigAndOpensCamera() {
        // Locale.setDefault is JVM-wide and outlasts the test, which is why every test sets its
        // own locale.
        Locale.setDefault(Locale.GERMANY)
        val splash = AppHost.launch()
        // The !! fails the test at once if the dialog was not shown under this locale.
        val root = dialog(splash, "GdprDialog")!!.requireView()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.startButton).visibility)
        val text = root.findViewById<TextView>(R.id.text_view)
        assertTrue(text.text.startsWith("We use your device identifier"))
        // The tap as LinkTextMovement reports it (legacy graphics give no real text geometry).
        val link = (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).single()
        assertEquals(privacy, link.url)
        // Reads the private field named "listener" through reflection, so renaming that field in
        // LinkTextMovement breaks this test.
        val listener = LinkTextMovement::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (listener.get(text.movementMethod) as LinkTextMovement.OnLinkClickListener).onLinkClicked(link.url)
        assertPolicyPage(privacy)

        // The action button is the consent tap; it must both store the agreement and start the
        // config fetch.
        root.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(AppPreference.hasAgreed)
        // Joining fetchJob waits for the request to complete before the server's request log is
        // read; the !! requires that consent started a fetch.
        runBlocking { RemoteConfigRepo.fetchJob!!.join() }
        val query = AppHost.configServer.requests().last()
        // ConfigServer answers 400 when any of these parameters is missing, so all of them must be
        // present.
        assertTrue(query.keys.containsAll(ConfigServer.PARAMS))
        assertEquals("1.0", query["apkversion"])
        // The saved config file and the review flag both come from the entries of
        // review-on-update.json served in reset.
        assertTrue(File(RemoteConfigRepo.getConfigPath(app)).exists())
        assertTrue(PopupConfig.isReviewEnabled())
        assertTrue(AppHost.follow() is MainCameraActivity)

        // The camera probe ran once: four resolution files, 60p from [30,60], no 4K size.
        val files = listOf("front_image", "front_video", "rear_image", "rear_video").map { File(app.filesDir, "camera_${it}_resolution.json") }
        // Each of the four files must mention the 1920 width.
        assertTrue(files.all { it.readText().contains("1920") })
        assertTrue(AppPreference.cameraFrontIsSupportVideo60P && AppPreference.cameraBackIsSupportVideo60P)
        assertFalse(AppPreference.cameraFrontIsSupportVideo4K || AppPreference.cameraBackIsSupportVideo4K)
        // The files are deleted first, so their absence after the second launch shows that no
        // probe ran.
        files.forEach { it.delete() }
        // A later launch goes straight to the camera screen and probes no more.
        AppHost.launch()
        assertTrue(AppHost.follow() is MainCameraActivity)
        assertFalse(files.any { it.exists() })
    }

    @Test
    fun germanSimAsksConsentAndBackClosesApp() {
        Locale.setDefault(Locale.US)
        // With a US locale, only this SIM operator code can bring up the dialog.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("26201")
        val splash = AppHost.launch()
        val dialog = dialog(splash, "GdprDialog")!!.dialog!!
        // Dialog handles the back key on ACTION_UP only after seeing the matching ACTION_DOWN, so
        // both events are sent.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Back on the dialog closes the splash screen without storing consent.
        assertTrue(splash.isFinishing)
        assertFalse(AppPreference.hasAgreed)
    }

    @Test
    fun otherLocaleShowsStartButtonAndPolicyLinks() {
        Locale.setDefault(Locale.US)
        val splash = AppHost.launch()
        // Under a US locale with no SIM set, the dialog must not appear; the Start screen is used
        // instead.
        assertTrue(dialog(splash, "GdprDialog") == null)
        val text = splash.findViewById<TextView>(R.id.description)
        assertEquals("By tapping Start you agree to our Privacy Policy and Terms and Conditions", text.text.toString())
        val spans = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)
        // Exactly two clickable spans are expected. Their order does not matter, because both must
        // open the same privacy URL.
        assertEquals(2, spans.size)
        for (span in spans) {
            span.onClick(text)
            assertPolicyPage(privacy)
        }
        splash.findViewById<View>(R.id.startButton).performClick()
        assertTrue(AppPreference.hasAgreed)
        assertTrue(AppHost.follow() is MainCameraActivity)
    }

    @Test
    fun probeStoresEachCameraByItsFacingAndAnyCapableEncoder() {
        val manager = app.getSystemService(CameraManager::class.java)
        // The back camera "0" gains a 4K output; the front camera "1" loses 60p.
        Shadow.extract<ShadowCameraCharacteristics>(manager.getCameraCharacteristics("0")).set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, Size(1920, 1080)).addOutputSize(0x22, Size(3840, 2160)).build()
        )
        // Its only FPS range, [15,30], never reaches 60, so the front camera's 60p flag must stay
        // off.
        Shadow.extract<ShadowCameraCharacteristics>(manager.getCameraCharacteristics("1"))
            .set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
        // A 4K H.264 encoder listed before a 1080p one.
        for ((width, height) in listOf(3840 to 2160, 1920 to 1080)) {
            // Each encoder advertises H.264 at one size with surface input; they are named
            // avc.2160 and avc.1080.
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.$height").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface)).build()
            ).build())
        }
        AppHost.launch()
        // The back camera keeps 60p and now gains 4K, while the front camera has neither, which
        // shows the flags are stored per facing.
        assertTrue(AppPreference.cameraBackIsSupportVideo60P && AppPreference.cameraBackIsSupportVideo4K)
        assertFalse(AppPreference.cameraFrontIsSupportVideo60P || AppPreference.cameraFrontIsSupportVideo4K)
    }
}
