package app.camera2;

/**
 * Holds the recorder that PreviewTransformTask reads from and writes into.
 */
public class CameraEventBridge implements CameraController.Listener {
    public final CameraRecorder camera;

    public CameraEventBridge(CameraRecorder camera) {
        this.camera = camera;
    }
}
