package app.camera2;

/**
 * OpenCameraTask calls onFinished once the encoders have started, and onError if any step fails.
 */
public interface CameraCallback {
    void onPreviewReady();

    void onFlashChanged(boolean hasFlash);

    void onCaptureStarted();

    void onSizeChanged(int cameraWidth, int cameraHeight);

    void onError(Exception e);

    void onStop();

    void onStart();

    void onFinished();
}
