package app.camera.recorder.camera2.encoder

import android.media.MediaCodec

/**
 * A MediaCodec encoder that runs on its own thread once started and hands its output to the muxer.
 */
abstract class MediaEncoder(
    protected val muxer: RecordingMuxer,
    private val listener: RecordingMuxer.Listener
) : Runnable {
    protected lateinit var codec: MediaCodec
    @Volatile
    protected var recording = false
    private val info = MediaCodec.BufferInfo()
    private var track = -1

    abstract fun prepare()

    fun startRecording() {
        codec.start()
        recording = true
        Thread(this, javaClass.simpleName).start()
    }

    open fun stopRecording() {
        recording = false
    }

    /**
     * Moves the encoded output into the muxer until none is left; true once the end of stream
     * came out.
     */
    protected fun drain(timeoutUs: Long): Boolean {
        while (true) {
            val index = codec.dequeueOutputBuffer(info, timeoutUs)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) return false
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) track = muxer.addTrack(codec.outputFormat)
            if (index < 0) continue
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
            }
            codec.releaseOutputBuffer(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return true
        }
    }

    /**
     * Frees the codec, and reports when this encoder was the last one writing the file.
     */
    protected fun finish() {
        codec.stop()
        codec.release()
        if (muxer.stop()) listener.onStopped()
    }
}
