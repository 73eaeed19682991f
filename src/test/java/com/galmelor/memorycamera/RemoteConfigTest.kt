/*
 * Checks the remote config path. A served config decides whether the camera screen offers an
 * update and whether review prompts are on. RemoteConfigLoader reads the cached config file, picks
 * between popup entries by priority, and keeps the previous values when a file fails to parse.
 */
package com.galmelor.memorycamera

import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.example.AppHost
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.config.PopupConfig
import remote.config.RemoteConfigLoader
import remote.config.RemoteConfigRepo

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun agreed() {
        AppPreference.hasAgreed = true
        AppHost.registerCameras()
    }

    /** Launches as a returning user and gives the camera screen once its update check has run. */
    private fun camera(config: String): MainCameraActivity {
        AppHost.serveConfig(config)
        AppHost.launch()
        // The one-second idle lets the update check finish and show its dialog.
        return (AppHost.follow() as MainCameraActivity).also { AppHost.idle(1000) }
    }

    @Test
    fun newerVersionIsOfferedDownloadedAndInstalled() {
        val camera = camera("review-on-update.json")
        // The offer is the DialogFragment tagged "update". requireView throws if it has no view.
        val root = (camera.supportFragmentManager.findFragmentByTag("update") as DialogFragment).requireView()
        assertEquals("Version 2.0 is ready to install.", root.findViewById<TextView>(R.id.titleText).text)
        val action = root.findViewById<TextView>(R.id.actionButton)
        assertEquals("Update now", action.text)
        action.performClick()
        var install: Intent? = null
        // Polls up to 100 times, 100 ms apart, draining the started activities until an
        // ACTION_VIEW intent appears, because the install intent only comes after the download.
        for (i in 0 until 100) {
            install = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            if (install != null) break
            AppHost.idle(100)
        }
        val apk = File(app.cacheDir, "update.apk")
        // The install intent points at cache/update.apk through the app's FileProvider authority,
        // and the file's bytes equal the sample the host served.
        assertEquals(FileProvider.getUriForFile(app, "com.galmelor.memorycamera.fileprovider", apk), install!!.data)
        assertArrayEquals(File("stubs/host/config/sample.apk").readBytes(), apk.readBytes())
    }

    @Test
    fun disabledConfigOffersNothing() {
        val camera = camera("review-off.json")
        assertFalse(PopupConfig.isReviewEnabled())
        assertNull(camera.supportFragmentManager.findFragmentByTag("update"))
    }

    @Test
    fun loaderSortsByPriorityAndKeepsCacheOnBadFile() {
        val file = File(RemoteConfigRepo.getConfigPath(app))
        // Rewrites the config file with the given entries wrapped in a data array, then loads it.
        fun load(vararg entries: String) {
            file.writeText("""{"data":[${entries.joinToString(",")}]}""")
            RemoteConfigLoader.load()
        }
        // Builds a popup entry whose key_value is itself JSON text holding review_popup.
        fun popup(priority: Int, value: Int) =
            """{"func_type":3,"section":"popup","priority":$priority,"key_value":"{\"review_popup\":$value}"}"""
        // With priority 5 turning review off and priority 1 turning it on, the result is on.
        load(popup(5, 0), popup(1, 1))
        assertTrue(PopupConfig.isReviewEnabled())
        // An entry without key_value spoils the file: the previous cache stays.
        load(popup(0, 0), """{"func_type":3,"section":"popup"}""")
        assertTrue(PopupConfig.isReviewEnabled())
        file.writeText("not json")
        // A file that is not JSON makes load return null and leaves review on.
        assertNull(RemoteConfigLoader.load())
        assertTrue(PopupConfig.isReviewEnabled())
        // A later file replaces the entries of the earlier one.
        load(popup(5, 0))
        assertFalse(PopupConfig.isReviewEnabled())
    }
}
