package app.camera2;

/**
 * StartRecordingTask calls onFinished once the encoders have started, and onError if any step fails.
 */
public interface CameraCallback {
    void onRecordingSaved();

    void onGetFlashSupport(boolean hasFlash);

    void onCaptureStarted();

    void onExposureCompensationRange(int minExposureCompensation, int maxExposureCompensation);

    void onError(Exception e);

    void onCameraThreadFinish();

    void onStart();

    void onFinished();
}
