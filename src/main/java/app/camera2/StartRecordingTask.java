package app.camera2;

import app.camera.recorder.camera2.encoder.AudioEncoder;
import app.camera.recorder.camera2.encoder.RecordingMuxer;
import app.camera.recorder.camera2.encoder.VideoEncoder;

/**
 * Builds a muxer for path, a video encoder, and an audio encoder unless noAudio is set, then
 * starts them.
 */
public class StartRecordingTask implements Runnable {
    public final CameraRecorder recorder;
    public final String path;

    public StartRecordingTask(CameraRecorder cameraRecorder, String savePath) {
        this.recorder = cameraRecorder;
        path = savePath;
    }

    @Override
    public void run() {
        try {
            recorder.session = new RecordingMuxer(path);
            // The new encoder is not kept here; it is read back below as muxer.videoEncoder.
            new VideoEncoder(recorder.session, recorder.listener, recorder.width, recorder.height,
                    recorder.frameRate);
            // Without the microphone permission, video is recorded without audio.
            if (!recorder.noAudio) new AudioEncoder(recorder.session, recorder.listener);
            // prepare every encoder before starting any of them
            RecordingMuxer muxer = recorder.session;
            if (muxer.videoEncoder != null) muxer.videoEncoder.prepare();
            if (muxer.audioEncoder != null) muxer.audioEncoder.prepare();
            if (muxer.videoEncoder != null) muxer.videoEncoder.startRecording();
            if (muxer.audioEncoder != null) muxer.audioEncoder.startRecording();
            // onFinished means both encoders have started, not that recording has ended.
            if (recorder.callback != null) {
                recorder.callback.onFinished();
            }
        } catch (Exception e) {
            if (recorder.callback != null) recorder.callback.onError(e);
        }
    }
}
