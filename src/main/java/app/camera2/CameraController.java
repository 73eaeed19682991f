/*
 * The camera's state callback stores the opened device and posts this object to handler; run()
 * then sizes the surface texture's buffer to previewSize, builds a record-template request that
 * targets a Surface over that texture, and opens a session with that one surface. The session
 * callbacks also run on handler, and once the session is configured the repeating request starts
 * before the listener is told. previewSize and handler must be set before the device opens,
 * because onOpened and run() read them without checks. Failures are logged, and the listener is
 * then not called.
 */
package app.camera2;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.Collections;

/**
 * Holds the camera state that CameraHandler works on. Once CameraHandler's message 1 has opened
 * the device, this runs on the handler's thread: it starts the preview session on the renderer's
 * surface texture and reports to the listener.
 */
public class CameraController implements Runnable {
    /**
     * Called on the handler's thread, after the repeating preview request has been accepted.
     */
    public interface Listener {
        void onCameraStarted(CameraController controller);
    }

    public final CameraManager cameraManager;
    public final Facing facing;
    public Rect activeArraySize;
    public boolean flashSupported;
    public int minExposureCompensation, maxExposureCompensation;
    public Size previewSize;
    public boolean flashOn;
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraCaptureSession captureSession;
    public CameraDevice cameraDevice;
    public Handler handler;
    private final SurfaceTexture surfaceTexture;
    private final Listener listener;
    /**
     * Fixed at construction; run() reads them to decide which optional request keys to set.
     */
    private final boolean hasFpsRange, hasAntiBanding, needVideoStabilization;
    private final int frameRate;

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // Once message 2 has quit the handler's looper, nothing will close the camera but this.
            if (!handler.post(CameraController.this)) camera.close();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A disconnected or failed device is closed and forgotten, and the listener is not
            // called.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e("CameraThread", "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    public CameraController(CameraManager cameraManager, Facing facing, SurfaceTexture surfaceTexture, Listener listener,
                            boolean hasFpsRange, boolean hasAntiBanding, boolean needVideoStabilization, int frameRate) {
        this.cameraManager = cameraManager;
        this.facing = facing;
        this.surfaceTexture = surfaceTexture;
        this.listener = listener;
        this.hasFpsRange = hasFpsRange;
        this.hasAntiBanding = hasAntiBanding;
        this.needVideoStabilization = needVideoStabilization;
        this.frameRate = frameRate;
    }

    @Override
    public void run() {
        // The camera's output for this surface takes the texture's buffer size, so previewSize
        // decides the size of the preview frames.
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(surfaceTexture);
        try {
            // The record template is used for the preview too, so the same request suits the
            // frames that are encoded while recording.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            if (hasFpsRange) {
                // A range whose two ends are the same, such as 30 to 30, keeps auto-exposure at
                // one frame rate instead of letting it slow down in low light.
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(frameRate, frameRate));
            }
            if (hasAntiBanding) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
            }
            if (needVideoStabilization) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }
            // The session's callbacks are delivered on handler, the same thread as run().
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        // With no capture callback and no handler, per-frame results are not
                        // reported.
                        session.setRepeatingRequest(previewRequestBuilder.build(), null, null);
                        // Reached only when setRepeatingRequest does not throw; a
                        // CameraAccessException leaves the listener uncalled.
                        listener.onCameraStarted(CameraController.this);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e("CameraThread", "preview session failed");
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
