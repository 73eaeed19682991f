package app.camera.recorder.camera2.encoder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder

/**
 * Encodes the microphone as AAC.
 */
class AudioEncoder(muxer: RecordingMuxer, listener: RecordingMuxer.Listener) : MediaEncoder(muxer, listener) {
    private lateinit var audioRecord: AudioRecord

    init {
        muxer.audioEncoder = this
    }

    @SuppressLint("MissingPermission")
    override fun prepare() {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
        }
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
    }

    override fun run() {
        audioRecord.startRecording()
        // Stamped with the monotonic clock, like the camera frames, so the two tracks line up.
        while (recording) queue(0)
        audioRecord.stop()
        audioRecord.release()
        while (!queue(MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
        }
        while (!drain(10_000)) {
        }
        finish()
    }

    /**
     * Queues one buffer of microphone samples, or the end of stream; false when no input buffer
     * came free in time.
     */
    private fun queue(flags: Int): Boolean {
        val index = codec.dequeueInputBuffer(10_000)
        if (index >= 0) {
            val buffer = codec.getInputBuffer(index)!!
            val read = if (flags == 0) audioRecord.read(buffer, buffer.capacity()) else 0
            codec.queueInputBuffer(index, 0, maxOf(read, 0), System.nanoTime() / 1000, flags)
        }
        if (flags == 0) drain(0)
        return index >= 0
    }

    companion object {
        private const val SAMPLE_RATE = 44_100
    }
}
