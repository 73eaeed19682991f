/*
 * Keeps camera capture state for the UI and writes captures to disk. Photos are compressed to JPEG
 * in a capture folder, tagged with EXIF orientation and reported through a callback. Finished
 * videos are published as a URI, then as a first-frame bitmap. getFolder picks the folder,
 * preferring DCIM and falling back to the external storage root. ensureFolder must succeed before
 * a photo is written or a video path is handed out. Observers read results from the LiveData
 * fields, which are created lazily on first access.
 */
package app.camera

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.camera.config.CameraSettings
import app.camera.event.CameraUiEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraViewModel : ViewModel() {

    companion object {
        val TAG: String? = CameraViewModel::class.simpleName

        private val dcimDir: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/PhoneCamera/"
        private val externalDir: String =
            Environment.getExternalStorageDirectory().path + "/PhoneCamera/"

    }

    /**
     * Returns the DCIM folder if it exists or can be created. Only when that mkdirs fails does it
     * try the external storage folder, whose path is returned whether or not creating it worked.
     */
    fun getFolder(): String {
        val first = File(dcimDir)
        if (!first.exists()) {
            if (!first.mkdirs()) {
                val second = File(externalDir)
                if (!second.exists()) {
                    second.mkdirs()
                }
                return second.path
            }
            return first.path
        }
        return first.path
    }

    /**
     * Millisecond precision keeps names distinct for captures at least one millisecond apart; two
     * captures in the same millisecond get the same name.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd-_HH_mm_ss_SSS", Locale.US) }


    val uriLiveData: MutableLiveData<Uri> by lazy {
        MutableLiveData()
    }

    val frameLiveData: MutableLiveData<Bitmap> by lazy {
        MutableLiveData()
    }

    val uiEventLiveData: MutableLiveData<CameraUiEvent> by lazy {
        MutableLiveData()
    }

    val cameraReadyLiveData: MutableLiveData<CameraUiEvent.CameraReadyEvent> by lazy {
        MutableLiveData()
    }

    val fileMap = linkedMapOf<String, CameraSettings.CameraConfig>()

    fun createImageFile(folder: String?, type: Int): File {
        return File(
            getFolder(),
            "PhoneCamera_${dateFormat.format(Date(System.currentTimeMillis()))}.jpg"
        )
    }

    /**
     * Computed anew on each read, so each access yields a fresh timestamped .mp4 path; throws
     * IOException when the folder cannot be confirmed.
     */
    val videoPath: String get() {
        return if (!ensureFolder()) {
            throw IOException("root dir sanity check failed!")
        } else {
            File(
                getFolder(),
                "PhoneCamera_${dateFormat.format(Date(System.currentTimeMillis()))}.mp4"
            ).absolutePath
        }
    }

    fun ensureFolder(): Boolean {
        // Creates the folder only if it is missing; success is judged by the second existence
        // check, not by the mkdirs result.
        File(getFolder()).let { if (it.exists()) null else it }?.mkdirs()
        return File(getFolder()).exists()
    }

    /**
     * A finished recording becomes the newest capture: its file, then its first frame.
     */
    fun saveVideo(videoPath: String) {
        // The URI is posted before the frame is extracted, so observers see the file before its
        // preview.
        uriLiveData.value = Uri.fromFile(File(videoPath))
        finishVideoRecording(videoPath)
    }

    private fun finishVideoRecording(videoPath: String) {
        // The retriever is released in finally whether or not a frame was read; any failure is
        // logged and yields null, leaving frameLiveData unchanged.
        val retriever = MediaMetadataRetriever()
        val bitmap: Bitmap? = try {
            retriever.apply {
                setDataSource(videoPath)
            }.getFrameAtTime(0)
        } catch (throwable: Throwable) {
            Log.w(TAG, "failed to retrieve first frame of video! $throwable")
            null
        } finally {
            retriever.release()
        }

        if (bitmap != null) {
            frameLiveData.value = bitmap
        }
    }

    fun saveCapturedBitmap(callback: (Uri?) -> Unit, bitmap: Bitmap, rotation: Int) {
        if (!ensureFolder()) {
            throw IOException("root dir sanity check failed!")
        }
        // 1 is the EXIF normal orientation, kept for any rotation other than -90, 90 or 180.
        var orientation = 1
        val uri = try {
            val createImageFile = createImageFile(null, 1)
            FileOutputStream(createImageFile).apply {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                // The stream is closed before the EXIF reader opens the file, so the JPEG is fully
                // written when its attributes are rewritten.
                close()
            }
            val fileUri = Uri.fromFile(createImageFile)
            val exifInterface = ExifInterface(createImageFile.absoluteFile)
            when (rotation) {
                -90 -> orientation = ExifInterface.ORIENTATION_ROTATE_270
                90 -> orientation = ExifInterface.ORIENTATION_ROTATE_90
                180 -> orientation = ExifInterface.ORIENTATION_ROTATE_180
            }
            exifInterface.setAttribute(
                ExifInterface.TAG_ORIENTATION,
                orientation.toString()
            )
            exifInterface.saveAttributes()
            fileUri
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        callback(uri)
    }
}
