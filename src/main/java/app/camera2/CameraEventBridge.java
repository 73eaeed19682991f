package app.camera2;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the recorder that PreviewTransformTask reads from and writes into.
 */
public class CameraEventBridge implements CameraController.Listener {
    public final CameraRecorder camera;

    public CameraEventBridge(CameraRecorder camera) {
        this.camera = camera;
    }

    /**
     * Fits the renderer to the preview size on the GL thread, then tells the callback on the main
     * thread: flash support, the exposure compensation range, and the start.
     */
    @Override
    public void onCameraStarted(CameraController controller) {
        camera.isRunning = true;
        camera.view.queueEvent(new PreviewTransformTask(this, controller.previewSize.getWidth(), controller.previewSize.getHeight()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (camera.callback != null) {
                camera.callback.onGetFlashSupport(controller.flashSupported);
                camera.callback.onExposureCompensationRange(controller.minExposureCompensation, controller.maxExposureCompensation);
                camera.callback.onStart();
            }
            camera.isReady = true;
        });
    }
}
