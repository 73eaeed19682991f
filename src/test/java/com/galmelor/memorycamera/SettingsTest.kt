/*
 * Opens settings from the camera screen and checks the labels of its rows. For each option row, it
 * checks the dialog's options, which option is checked, and the AppPreference value stored after a
 * pick. It also checks the intents started by the links in the More section. Option dialogs are
 * opened by clicking a row and found by the "RadioButtonDialog" tag. AppPreference values outlive
 * a test, so the @After method restores them.
 */
package com.galmelor.memorycamera

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.camera.config.CameraSettings
import app.camera.preference.AppPreference
import com.galmelor.memorycamera.activity.CameraSettingActivity
import com.galmelor.memorycamera.activity.PhoneWebViewActivity
import com.galmelor.memorycamera.example.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 1500dp-tall screen lets every row be laid out at once, so childCount and
 * findViewHolderForAdapterPosition reach the whole list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The store link that both store rows and the share text are expected to carry.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.galmelor.memorycamera&referrer=utm_source%3Dsettings"

    // The app keeps its settings for the life of the process: the tests after this one start
    // from a fresh install's.
    @After
    fun freshSettings() {
        AppPreference.cameraBackPhotoQuality = 0; AppPreference.cameraBackVideoQuality = 0
        AppPreference.cameraFrontPhotoQuality = 0; AppPreference.cameraFrontVideoQuality = 0
        AppPreference.cameraTimer = 0; AppPreference.cameraTimerShortVideo = 6
        AppPreference.cameraId = CameraSelector.LENS_FACING_BACK; AppPreference.cameraLens = 0; AppPreference.cameraFlash = 2
        AppPreference.cameraBackIsSupportVideo4K = false; AppPreference.cameraFrontIsSupportVideo4K = false
        // The default camera row changes this in-memory value too, so it is reset with the stored
        // ones.
        CameraSettings.defaultCamera = CameraSelector.DEFAULT_BACK_CAMERA
    }

    /**
     * Holds the adapter position, the expected labels with "*" on the stored option, the index
     * tapped, and the value expected to be read back afterwards.
     */
    private data class Row(val position: Int, val options: String, val pick: Int, val stored: Int, val read: () -> Int)

    /**
     * Returns null when the view has no view with that id, which the row listing uses to tell
     * titles from separators.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)?.text?.toString()

    /** Taps a row and gives the dialog's options as "label" or "label*" when checked. */
    private fun open(settings: CameraSettingActivity, position: Int): List<View> {
        /**
         * The !! throws if the row at that position is not laid out.
         */
        settings.findViewById<RecyclerView>(R.id.listView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.idle(100)
        /**
         * The cast throws if no dialog with this tag is showing.
         */
        val dialog = settings.supportFragmentManager.findFragmentByTag("RadioButtonDialog") as DialogFragment
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.listView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Joins the option labels with commas, adding "*" after the one whose check view is selected.
     */
    private fun labels(options: List<View>) = options.joinToString(",") {
        text(it, R.id.optionText) + if (it.findViewById<View>(R.id.optionCheck).isSelected) "*" else ""
    }

    @Test
    fun settingsRowsFromCameraScreen() {
        AppHost.registerCameras()
        AppPreference.hasAgreed = true
        AppHost.launch()
        AppHost.follow()!!.findViewById<View>(R.id.funcSetting).performClick()
        val settings = AppHost.follow() as CameraSettingActivity
        val list = settings.findViewById<RecyclerView>(R.id.listView)
        // Section headers show their title, and separators, which have neither text view, show as
        // null. A value is appended only when value_text is visible, as in "Version v1.0".
        assertEquals("Rear camera,Photo quality,Video quality,null,Front camera,Photo quality,Video quality,null," +
                "General,Timer,Short video length,Default camera,Default zoom,Default flash,null," +
                "More,Version v1.0,Feedback,Rate on the Play Store,Share,Terms of use,Privacy policy",
            (0 until list.childCount).map { list.getChildAt(it) }.joinToString(",") { row ->
                (text(row, R.id.title) ?: text(row, R.id.text)) + (row.findViewById<TextView>(R.id.value_text)
                    ?.takeIf { it.visibility == View.VISIBLE }?.let { " " + it.text } ?: "")
            })

        AppPreference.cameraBackIsSupportVideo4K = false
        // Back 4K is off and front 4K is on, which changes both video lists: the back list has 4K
        // last and the front list has it first.
        AppPreference.cameraFrontIsSupportVideo4K = true
        AppPreference.cameraBackPhotoQuality = 1; AppPreference.cameraBackVideoQuality = 1
        AppPreference.cameraFrontPhotoQuality = 0; AppPreference.cameraFrontVideoQuality = 3
        AppPreference.cameraTimer = 3; AppPreference.cameraTimerShortVideo = 15
        // Preset values give each dialog a known check. For example, timer 3 checks "3 seconds"
        // and flash 1 checks "On". Option index and stored value differ: in row 9, index 3 stores
        // 10, and in row 13, index 2 stores 0.
        AppPreference.cameraId = CameraSelector.LENS_FACING_BACK; AppPreference.cameraLens = 1; AppPreference.cameraFlash = 1
        // row, options with the stored one checked, the option tapped, the stored value read back
        for ((row, options, pick, stored, read) in listOf(
            Row(1, "High,Medium*,Low", 2, 2, { AppPreference.cameraBackPhotoQuality }),
            Row(2, "SD 480p,HD 720p,Full HD 1080p*,4K", 1, 2, { AppPreference.cameraBackVideoQuality }),
            Row(5, "High*,Medium,Low", 1, 1, { AppPreference.cameraFrontPhotoQuality }),
            Row(6, "4K,Full HD 1080p,HD 720p,SD 480p*", 0, 0, { AppPreference.cameraFrontVideoQuality }),
            Row(9, "Off,3 seconds*,5 seconds,10 seconds", 3, 10, { AppPreference.cameraTimer }),
            Row(10, "6 seconds,15 seconds*,30 seconds", 2, 30, { AppPreference.cameraTimerShortVideo }),
            Row(11, "Rear camera*,Front camera", 1, CameraSelector.LENS_FACING_FRONT, { AppPreference.cameraId }),
            Row(12, "Telephoto,Wide angle*,Ultra wide", 2, 2, { AppPreference.cameraLens }),
            Row(13, "Off,On*,Auto", 2, 0, { AppPreference.cameraFlash }),
        )) {
            val shown = open(settings, row)
            assertEquals(options, labels(shown))
            shown[pick].performClick()
            AppHost.idle(100)
            assertEquals("row $row", stored, read())
            // Reopening the row must show the picked option checked.
            assertTrue(labels(open(settings, row)).split(",")[pick].endsWith("*"))
            (settings.supportFragmentManager.findFragmentByTag("RadioButtonDialog") as DialogFragment).dismiss()
            AppHost.idle(100)
        }
        // Picking Front camera in row 11 also switched CameraSettings.defaultCamera.
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, CameraSettings.defaultCamera)

        // Clicks a row and returns the intent it started, which is null if it started none.
        fun tap(position: Int): Intent {
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return shadowOf(app).nextStartedActivity
        }
        // Clears earlier intents, so each tap reads only its own.
        shadowOf(app).clearNextStartedActivities()
        // Rows 16 and 18 both open a chooser wrapping a view of the store link.
        for (position in listOf(16, 18)) {
            val chooser = tap(position)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(store, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.dataString)
        }
        // The feedback row starts a mail intent with a single recipient.
        assertEquals("feedback@mail.example", tap(17).getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The share row's chooser carries the store link as its text.
        assertEquals(store, tap(19).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The last two rows open the app's web view activity.
        for (position in listOf(20, 21)) assertEquals(PhoneWebViewActivity::class.java.name, tap(position).component!!.className)

        val toolbar = settings.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolBar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(settings.isFinishing)
    }
}
