/*
 * Checks when the gallery shows its rating dialog and where that dialog's buttons lead. Each check
 * launches the app against a served config, taps the camera screen's thumbnail to open a new
 * gallery, and looks for the fragment tagged "RatingDialog". The tests preset
 * AppPreference.galleryLaunchCount and the JSON timestamp list in AppPreference.ratingHistory
 * first. With the count starting at 0, the prompt appears on openings 1, 4, 9 and 16. It is
 * skipped when the config turns review off, or when three prompts are already dated today.
 */
package com.galmelor.memorycamera

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import app.camera.preference.AppPreference
import app.onboarding.RatingFragment
import com.galmelor.memorycamera.activity.PhotoGalleryActivity
import com.galmelor.memorycamera.example.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.config.RemoteConfigRepo

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the app with the config server serving [config] and gives the camera screen. */
    private fun start(config: String): Activity {
        AppHost.serveConfig(config)
        AppPreference.hasAgreed = true
        AppHost.launch()
        // Waits for the config fetch job, if there is one, so the dialog decision sees the served
        // config.
        return AppHost.follow()!!.also { runBlocking { RemoteConfigRepo.fetchJob?.join() } }
    }

    /** Taps the thumbnail and gives the rating dialog of the gallery it opens, or null. */
    private fun gallery(camera: Activity): RatingFragment? {
        // Each call opens a new gallery and so counts one more gallery opening.
        camera.findViewById<View>(R.id.thumbnailView).performClick()
        val gallery = AppHost.follow() as PhotoGalleryActivity
        return gallery.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingFragment?
    }

    /**
     * Clicks the view in the dialog, then idles 100 ms so the dialog's response is applied.
     */
    private fun RatingFragment.tap(id: Int) = dialog!!.findViewById<View>(id).performClick().also { AppHost.idle(100) }
    private fun RatingFragment.text(id: Int) = dialog!!.findViewById<TextView>(id).text.toString()

    @Test
    fun promptOnSquareLaunches() {
        AppHost.registerCameras()
        // Android's clock, which DateUtils.isToday reads, shows the time of day as the app's does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        AppPreference.galleryLaunchCount = 0
        AppPreference.ratingHistory = ""
        val camera = start("review-on-update.json")
        val first = gallery(camera)!!
        // The first prompt stores exactly one history entry, dated today.
        assertTrue(RatingFragment.loadHistory().histories.single().let { DateUtils.isToday(it) })
        // Tapping imageView5 switches the dialog to its positive title and a store button.
        first.tap(R.id.imageView5)
        assertEquals(app.getString(R.string.rating_positive), first.text(R.id.dialogTitle))
        assertEquals(app.getString(R.string.rate_on_google_play), first.text(R.id.dialogButton))
        shadowOf(app).clearNextStartedActivities()
        first.tap(R.id.dialogButton)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store intent must carry the app's package as the id query parameter, and the tap
        // dismisses the dialog.
        assertEquals("com.galmelor.memorycamera", store.data!!.getQueryParameter("id"))
        assertNull(first.dialog)

        // Openings 2 and 3 show nothing, and opening 4 shows the dialog again.
        assertNull(gallery(camera))
        assertNull(gallery(camera))
        val fourth = gallery(camera)!!
        // Tapping imageView3 offers feedback instead, and its button starts an ACTION_SEND mail
        // intent.
        fourth.tap(R.id.imageView3)
        assertEquals(app.getString(R.string.send_feedback), fourth.text(R.id.dialogButton))
        fourth.tap(R.id.dialogButton)
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        // Setting the count to 8 makes the next opening the ninth.
        AppPreference.galleryLaunchCount = 8
        val ninth = gallery(camera)!!
        // Tapping the content area dismisses the dialog, and all three prompts are now in the
        // history.
        ninth.tap(R.id.contentLayout)
        assertNull(ninth.dialog)
        assertEquals(3, RatingFragment.loadHistory().histories.size)
    }

    @Test
    fun noPromptWhenDisabledOrThreeToday() {
        AppHost.registerCameras()
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val now = System.currentTimeMillis()
        AppPreference.ratingHistory = ""
        AppPreference.galleryLaunchCount = 3
        // With review off in the config, the fourth opening, which would otherwise prompt, shows
        // nothing.
        assertNull(gallery(start("review-off.json")))

        // Three entries all dated now count as three prompts today, so the ninth opening is
        // skipped.
        AppPreference.ratingHistory = "{\"histories\":[$now,$now,$now]}"
        AppPreference.galleryLaunchCount = 8
        val camera = start("review-on-update.json")
        assertNull(gallery(camera))
        // With one entry moved two days back, only two are today, so the sixteenth opening
        // prompts.
        AppPreference.ratingHistory = "{\"histories\":[$now,$now,${now - 2 * DateUtils.DAY_IN_MILLIS}]}"
        AppPreference.galleryLaunchCount = 15
        assertNotNull(gallery(camera))
    }
}
