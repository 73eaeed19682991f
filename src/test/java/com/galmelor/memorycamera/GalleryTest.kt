/*
 * Exercises the photo gallery under Robolectric against a media provider registered under
 * authority "media". Each test writes files from a temporary directory into that provider before
 * reaching the gallery through the camera screen's thumbnail. addMedia returns provider uris as
 * strings, inserted with rising timestamps, and the detail fragment lists them newest first in
 * f.pages. Titles show a reformatted EXIF date when present and the current_datetime string
 * otherwise. Deletion goes through the GalleryDeleteDialog, where the first button cancels and the
 * second deletes, recording the uri in media.deleted. videoPage swaps in OpenRetrievers to check
 * that every retriever reading the clip is released.
 */
package com.galmelor.memorycamera

import android.content.Context
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.camera.capture.GalleryFragment
import app.camera.capture.GalleryOverallFragment
import app.camera.capture.PhotoViewHolder
import app.camera.preference.AppPreference
import app.camera.ui.ResultListener
import com.galmelor.memorycamera.activity.MainCameraActivity
import com.galmelor.memorycamera.activity.PhotoGalleryActivity
import com.galmelor.memorycamera.example.AppHost
import java.io.File
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import mediastore.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * Initialized per test instance, since JUnit creates a new instance for each test, so deleted
     * and added items start empty.
     */
    private val media = Robolectric.buildContentProvider(MediaStoreProvider::class.java)
        .create(ProviderInfo().apply { authority = "media" }).get()
    /**
     * A fresh temporary directory per test keeps file names such as a.jpg from colliding between
     * tests.
     */
    private val dir = Files.createTempDirectory("media").toFile()

    /**
     * Writes a 64x48 JPEG. A non-null date is stored as the EXIF DateTime in "yyyy:MM:dd HH:mm:ss"
     * form, which the title later shows as "2022/07/01 09:15:00".
     */
    private fun jpeg(name: String, date: String?) = File(dir, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (date != null) ExifInterface(f.path).apply { setAttribute(ExifInterface.TAG_DATETIME, date); saveAttributes() }
    }

    /** Three photos (two with an EXIF date) and a two-second video, oldest first. */
    private fun addMedia() = listOf(
        media.add(jpeg("a.jpg", "2021:03:15 14:30:22"), "image/jpeg", 1000),
        media.add(jpeg("b.jpg", null), "image/jpeg", 2000),
        media.add(File(dir, "clip.mp4").apply { writeBytes(Base64.getDecoder().decode(MP4)) }, "video/mp4", 3000),
        media.add(jpeg("c.jpg", "2022:07:01 09:15:00"), "image/jpeg", 4000),
    ).map { it.toString() }

    /**
     * Reaches the gallery through the thumbnail click on the main activity, so the gallery starts
     * from the intent that screen builds; two seconds of idle time let its pages load.
     */
    private fun openGallery(): PhotoGalleryActivity {
        AppHost.registerCameras()
        AppPreference.hasAgreed = true
        AppHost.launch()
        (AppHost.follow() as MainCameraActivity).binding.thumbnailView.performClick()
        return (AppHost.follow() as PhotoGalleryActivity).also { AppHost.idle(2000) }
    }

    /**
     * DOWN and UP at the view's centre, 50 ms apart, make one tap; the 600 ms idle lets the bar
     * toggle finish before the next assertion.
     */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
        AppHost.idle(600)
    }

    /**
     * Joins the subtext with a space only when it is visible, so a date-only title compares as one
     * string.
     */
    private fun GalleryFragment.title() = binding.titleText.text.toString() +
        if (binding.titleSubtext.isVisible) " " + binding.titleSubtext.text else ""

    /**
     * Dragging left by 60% of the pager width advances one page; 2.5 s of idle time let the page
     * settle and any video start.
     */
    private fun GalleryFragment.swipe() = binding.viewPager.run {
        beginFakeDrag()
        fakeDragBy(-width * 0.6f)
        endFakeDrag()
        AppHost.idle(2500)
    }

    /**
     * Fails when no dialog with that tag is showing; the 800 ms idle lets the chosen action
     * finish.
     */
    private fun FragmentActivity.choose(button: Int) {
        val dialog = supportFragmentManager.findFragmentByTag("GalleryDeleteDialog") as DialogFragment
        dialog.requireDialog().findViewById<View>(button).performClick()
        AppHost.idle(800)
    }

    @Test
    fun gallery() {
        // The destructuring follows insertion order, oldest first, while the pages are expected
        // newest first.
        val (a, b, clip, c) = addMedia()
        val activity = openGallery()
        val f = activity.supportFragmentManager.findFragmentByTag("GalleryDetailFragment") as GalleryFragment
        val pager = f.binding.viewPager
        val none = activity.getString(R.string.current_datetime)
        assertEquals(listOf(c, clip, b, a), f.pages)
        assertEquals(0, pager.currentItem)
        // Page 0 is c, whose EXIF date "2022:07:01 09:15:00" is shown with slashes.
        assertEquals("2022/07/01 09:15:00", f.title())

        // The first tap hides both bars and the second brings them back.
        val photo = (f.findHolder(0) as PhotoViewHolder).photoView
        tap(photo)
        assertFalse(f.binding.topBar.isVisible || f.binding.bottomBar.isVisible)
        tap(photo)
        assertTrue(f.binding.topBar.isVisible && f.binding.bottomBar.isVisible)

        // The clip has no EXIF date, so its title falls back to current_datetime; its total time
        // reads 00:02, and the player is playing and has advanced.
        f.swipe()
        assertEquals(1, pager.currentItem)
        assertEquals(none, f.title())
        assertTrue(f.binding.seekBar.isVisible && f.binding.timeTotal.isVisible)
        assertEquals("00:02", f.binding.timeTotal.text.toString())
        val player = f.videoPlayback!!.player
        assertTrue(player.playWhenReady && player.currentPosition > 0)

        // Leaving the video page clears videoPlayback.
        f.swipe()
        assertEquals(2, pager.currentItem)
        assertEquals(none, f.title())
        assertEquals(null, f.videoPlayback)
        f.binding.deleteButton.performClick()
        AppHost.idle(500)
        // The first button cancels: the pages and media.deleted stay unchanged.
        activity.choose(R.id.firstButton)
        assertEquals(listOf(c, clip, b, a), f.pages)
        assertEquals(emptyList<Any>(), media.deleted)
        f.binding.deleteButton.performClick()
        AppHost.idle(500)
        // The second button deletes b; the pager stays at index 2, which now shows a and its EXIF
        // date.
        activity.choose(R.id.secondButton)
        assertEquals(listOf(c, clip, a), f.pages)
        assertEquals(listOf(b), media.deleted.map { it.toString() })
        assertEquals(2, pager.currentItem)
        assertEquals("2021/03/15 14:30:22", f.title())
    }

    @Test
    fun grid() {
        val (a, b, _, c) = addMedia()
        // The grid lists only images, under /images/media/ uris instead of the provider's /file/
        // uris, newest first; the clip is left out.
        val photos = listOf(c, b, a).map { it.replace("/file/", "/images/media/") }
        val activity = openGallery()
        val grid = GalleryOverallFragment()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fl_gallery_fragment_container, grid, grid.title).commitNow()
        AppHost.idle(1500)
        val cells = grid.binding.recyclerView.run { (0 until childCount).map { getChildAt(it) } }
        // Three cells with one shared top form a single row, each a third of the screen width.
        assertEquals(3, cells.size)
        assertEquals(1, cells.map { it.top }.distinct().size)
        assertEquals(activity.resources.displayMetrics.widthPixels / 3, cells[0].width)
        assertEquals(activity, grid.galleryCallback)

        // The tapped uri and the list reach the host's ResultListener.
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Hosted in Host, which implements ResultListener, so a cell click reports the tapped uri
        // and the full list.
        val hosted = GalleryOverallFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, hosted).commitNow()
        AppHost.idle(1500)
        hosted.binding.recyclerView.getChildAt(1).performClick()
        assertEquals(listOf(photos[1] to photos), host.results)
    }

    class Host : FragmentActivity(), ResultListener {
        /**
         * Records every onResult call, so the test can check that exactly one arrived.
         */
        val results = mutableListOf<Pair<String, List<String>>>()
        override fun onResult(targetUriStr: String, picsUriList: List<String>) {
            results += targetUriStr to picsUriList
        }
    }

    @Test
    fun deleteLastPages() {
        // Neither photo has an EXIF date, so the pages are [new, old], and the swipe lands on old.
        val old = media.add(jpeg("a.jpg", null), "image/jpeg", 1000).toString()
        val new = media.add(jpeg("b.jpg", null), "image/jpeg", 2000).toString()
        val activity = openGallery()
        val f = activity.supportFragmentManager.findFragmentByTag("GalleryDetailFragment") as GalleryFragment
        f.swipe()
        // Deleting the last page shows the one before; deleting the only page leaves none.
        f.binding.deleteButton.performClick()
        AppHost.idle(500)
        activity.choose(R.id.secondButton)
        // Deleting the last page moves back to index 0, which shows new.
        assertEquals(listOf(new), f.pages)
        assertEquals(0, f.binding.viewPager.currentItem)
        f.binding.deleteButton.performClick()
        AppHost.idle(500)
        activity.choose(R.id.secondButton)
        assertEquals(emptyList<String>(), f.pages)
        // Deletions are recorded in order: old first, then new.
        assertEquals(listOf(old, new), media.deleted.map { it.toString() })
        assertEquals(0, f.binding.viewPager.adapter!!.itemCount)
    }

    @Test
    @Config(shadows = [OpenRetrievers::class])
    fun videoPage() {
        addMedia()
        // open lives in a companion object and outlives each test, so it is emptied before the
        // gallery opens.
        OpenRetrievers.open.clear()
        val activity = openGallery()
        val f = activity.supportFragmentManager.findFragmentByTag("GalleryDetailFragment") as GalleryFragment
        val pager = f.binding.viewPager
        // The clip has no frame to decode: its page still draws while it slides in.
        pager.beginFakeDrag()
        // Two 30% drags, each followed by an idle and a snapshot, render the clip's page mid-slide
        // before the drag ends.
        repeat(2) {
            pager.fakeDragBy(-pager.width * 0.3f)
            AppHost.idle(500)
            AppHost.snapshot(activity, "gallery-video-swipe")
        }
        pager.endFakeDrag()
        AppHost.idle(2500)
        // Every retriever that read the clip, for its frame or its date, has been released.
        assertEquals(1, pager.currentItem)
        // An empty set means every retriever given a data source was released.
        assertEquals(emptySet<Any>(), OpenRetrievers.open)
    }

    /** Keeps each retriever given a data source until it is released. */
    @Implements(MediaMetadataRetriever::class)
    class OpenRetrievers : ShadowMediaMetadataRetriever() {
        @Implementation
        override fun setDataSource(context: Context, uri: Uri) = super.setDataSource(context, uri).also { open += this }

        @Implementation
        protected fun release() { open -= this }

        /**
         * A concurrent key set, so retrievers that register or release on background threads can
         * update it.
         */
        companion object { val open: MutableSet<Any> = ConcurrentHashMap.newKeySet() }
    }

    companion object {
        /**
         * Base64 data that addMedia decodes and writes as clip.mp4; the gallery test expects its
         * total time to read 00:02.
         */
        const val MP4 = "AAAAHGZ0eXBpc29tAAACAGlzb21pc28ybXA0MQAAAoBtb292AAAAbG12aGQAAAAAAAAAAAAAAAAAAAPoAAAH0AABAAABAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACAAACDHRyYWsAAABcdGtoZAAAAAMAAAAAAAAAAAAAAAEAAAAAAAAH0AAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAEAAAAABQAAAAPAAAAAAAahtZGlhAAAAIG1kaGQAAAAAAAAAAAAAAAAAAAPoAAAH0FXEAAAAAAAtaGRscgAAAAAAAAAAdmlkZQAAAAAAAAAAAAAAAFZpZGVvSGFuZGxlcgAAAAFTbWluZgAAABR2bWhkAAAAAQAAAAAAAAAAAAAAJGRpbmYAAAAcZHJlZgAAAAAAAAABAAAADHVybCAAAAABAAABE3N0YmwAAACPc3RzZAAAAAAAAAABAAAAf21wNHYAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAABQADwAEgAAABIAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAY//8AAAApZXNkcwAAAAADGwABAAQTIBEAAAAAAAAAAAAAAAUEAAABsAYBAgAAABhzdHRzAAAAAAAAAAEAAAACAAAD6AAAABhzdHNzAAAAAAAAAAIAAAABAAAAAgAAABxzdHNjAAAAAAAAAAEAAAABAAAAAgAAAAEAAAAcc3RzegAAAAAAAAAAAAAAAgAAAAQAAAAEAAAAFHN0Y28AAAAAAAAAAQAAAqQAAAAQbWRhdAAAAbYAAAG2"
    }
}
