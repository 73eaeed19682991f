package app.camera.recorder.camera2.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * Writes the tracks of [videoEncoder] and [audioEncoder] into one MP4 file at path. The file
 * starts once every encoder has added its track and ends when the last encoder stops.
 */
class RecordingMuxer(path: String) {
    fun interface Listener {
        fun onStopped()
    }

    private val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    @JvmField var videoEncoder: VideoEncoder? = null
    @JvmField var audioEncoder: AudioEncoder? = null
    private var tracks = 0
    private var stopped = 0
    private var started = false
    private val encoders get() = listOfNotNull(videoEncoder, audioEncoder).size

    @Synchronized
    fun addTrack(format: MediaFormat): Int {
        val track = muxer.addTrack(format)
        if (++tracks == encoders) {
            muxer.start()
            started = true
        }
        return track
    }

    /**
     * Samples that come before every track is added are dropped.
     */
    @Synchronized
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) muxer.writeSampleData(track, buffer, info)
    }

    fun stopRecording() {
        videoEncoder?.stopRecording()
        audioEncoder?.stopRecording()
    }

    /**
     * Called by each encoder as it ends; returns true when this closed the file.
     */
    @Synchronized
    fun stop(): Boolean {
        if (++stopped < encoders) return false
        if (started) muxer.stop()
        muxer.release()
        started = false
        return true
    }
}
