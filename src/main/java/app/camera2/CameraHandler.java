/*
 * Runs camera2 commands on one looper thread, chosen by Message.what: 1 finds and opens the
 * camera, 2 stops it and ends the thread, 3 and 5 start and cancel touch focus, 4 toggles the
 * torch, and 6 and 7 set auto exposure. Each command reads the shared CameraController. Commands 3
 * to 7 edit its preview request builder and send it to the capture session again. Callers set
 * touchX, touchY, viewWidth and viewHeight before sending 3. Open results come back on a second
 * thread that message 1 creates and message 2 quits.
 */
package app.camera2;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Range;

import java.util.Arrays;
import java.util.Collections;

public class CameraHandler extends Handler {
    public CameraController cameraController;
    /**
     * View size in pixels and the touch point in view coordinates; only message 3 reads them, and
     * they stay 0 until a caller writes them.
     */
    public int viewWidth = 0, viewHeight = 0;
    public float touchX = 0, touchY = 0;
    /**
     * Looper thread that receives the open callbacks; message 1 creates a new one for each camera
     * it opens, and message 2 quits it.
     */
    private HandlerThread openThread;

    public CameraHandler(Looper looper, CameraController cameraController) {
        super(looper);
        this.cameraController = cameraController;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // start preview: pick the camera with the wanted facing and open it
                CameraController controller = cameraController;
                if (controller != null) {
                    // arg1 and arg2 carry the wanted preview width and height; a negative value in
                    // either skips the size search below.
                    int width = msg.arg1;
                    int height = msg.arg2;
                    Log.v("CameraThread", "startPreview:");
                    try {
                        CameraManager manager = controller.cameraManager;
                        if (manager == null) {
                            // This break leaves the whole switch, so with no manager nothing is
                            // opened.
                            break;
                        }
                        // Takes the first id whose lens facing equals the wanted Facing and which
                        // reports a sensor orientation; if none matches, openCamera is never
                        // called.
                        for (String cameraId : manager.getCameraIdList()) {
                            CameraCharacteristics characteristics = controller.cameraManager.getCameraCharacteristics(cameraId);
                            if (characteristics.get(CameraCharacteristics.LENS_FACING) != null
                                    && characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) != null
                                    && characteristics.get(CameraCharacteristics.LENS_FACING) == controller.facing.value) {
                                // These values are read later: the array size by message 3, flash
                                // support by message 4, and the stored range by the listener that
                                // reports it.
                                controller.activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                                controller.flashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                                if (range != null) {
                                    controller.minExposureCompensation = range.getLower();
                                    controller.maxExposureCompensation = range.getUpper();
                                }
                                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                // Picks the output size with the smallest SizeComparator distance,
                                // the summed width and height difference; for a 1920x1080 request,
                                // 1920x1080 scores 0 and 1280x720 scores 1000. On a tie, the
                                // earlier size in the array stays.
                                if (width >= 0 && height >= 0) {
                                    controller.previewSize = Collections.min(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),
                                            new SizeComparator(width, height));
                                } else {
                                    controller.previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                                }
                                Log.v("CameraThread", "cameraSize =" + controller.previewSize);
                                // Open results arrive through controller.stateCallback on this
                                // separate OpenCamera thread, not on this handler's thread; message 2
                                // quits it.
                                openThread = new HandlerThread("OpenCamera");
                                openThread.start();
                                Handler handler = new Handler(openThread.getLooper());
                                controller.cameraManager.openCamera(cameraId, controller.stateCallback, handler);
                                // Leaves only the id loop, so at most one camera is opened per
                                // message; the break after the loop then leaves the switch.
                                break;
                            }
                        }
                    } catch (CameraAccessException e) {
                        // An access failure is only printed; no camera opens and no callback is
                        // told.
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {
                // stop preview, close the camera and quit this handler's looper
                // Quitting the looper ends this handler's thread. Queued messages 1 to 7 and
                // the posted controller runnable are dropped. It comes first, so a device that
                // opens from here on finds its post refused and closes itself (onOpened).
                Looper.myLooper().quit();
                CameraController controller = cameraController;
                if (controller != null) {
                    Log.v("CameraThread", "stopPreview:");
                    // Clearing flashOn and sending FLASH_MODE_OFF turns the torch off before the
                    // device closes.
                    controller.flashOn = false;
                    CaptureRequest.Builder builder = controller.previewRequestBuilder;
                    if (builder != null) {
                        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        try {
                            controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (controller.cameraDevice != null) {
                        controller.cameraDevice.close();
                        Log.v("CameraThread", "stopPreview: cameraDevice.close()");
                    }
                    // quitSafely still delivers open results that are already due on that thread
                    // before it stops.
                    if (openThread != null) openThread.quitSafely();
                }
                // Wakes any thread blocked in wait() on this handler, so it can go on once the
                // camera is closed.
                synchronized (this) {
                    this.notifyAll();
                }
                try {
                    // removeCallbacks treats the controller as a Runnable and drops it if it was
                    // posted.
                    removeCallbacks(cameraController);
                    removeMessages(1);
                    removeMessages(2);
                    removeMessages(3);
                    removeMessages(4);
                    removeMessages(5);
                    removeMessages(6);
                    removeMessages(7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With the controller null, any command that still runs returns without acting.
                this.cameraController = null;
                break;
            }
            case 4: {
                // toggle the torch
                CameraController controller = cameraController;
                // Does nothing on a camera without flash; flashOn holds the current state, so each
                // message flips it.
                if (controller != null && controller.flashSupported) {
                    try {
                        if (controller.flashOn) {
                            controller.flashOn = false;
                            controller.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        } else {
                            controller.flashOn = true;
                            controller.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        }
                        // The torch mode lives in the repeating request, so it stays on across
                        // frames until changed.
                        controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: {
                // focus on the touched point
                CameraController controller = cameraController;
                if (controller != null) {
                    float touchX = this.touchX, touchY = this.touchY;
                    int viewWidth = this.viewWidth, viewHeight = this.viewHeight;
                    if (controller.previewRequestBuilder != null) {
                        // the view's x axis maps to the sensor's height and its y axis to the sensor's width
                        int sensorY = (int) (touchX / viewWidth * controller.activeArraySize.height());
                        int sensorX = (int) (touchY / viewHeight * controller.activeArraySize.width());
                        // The 800 by 800 area starts 400 before the point on each axis, clamped at
                        // 0, so the example gives a corner at (1600, 1100). 999 is the metering
                        // weight, just under the 1000 maximum.
                        MeteringRectangle focusArea = new MeteringRectangle(Math.max(sensorX - 400, 0),
                                Math.max(sensorY - 400, 0), 800, 800, 999);
                        // The region goes out in the repeating request first, so it is in place
                        // before the trigger is sent.
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
                        try {
                            controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        // The start trigger goes in a single request; the repeating request keeps
                        // the trigger at IDLE, so the scan runs once and locks.
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                        try {
                            controller.captureSession.capture(controller.previewRequestBuilder.build(), null, null);
                            controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 5: {
                // cancel the focus trigger and return to continuous focus
                CameraController controller = cameraController;
                if (controller != null) {
                    // Undoes the lock set by message 3: the cancel trigger goes in a single
                    // capture, then the repeating request returns to IDLE with continuous video
                    // focus.
                    controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                    try {
                        controller.captureSession.capture(controller.previewRequestBuilder.build(), null, null);
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 6: {
                // set the exposure compensation
                CameraController controller = cameraController;
                if (controller != null) {
                    // The value is sent as given; it is not checked against the range that message
                    // 1 stored.
                    int exposureCompensation = msg.arg1;
                    try {
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                        controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 7: {
                // switch auto exposure on
                CameraController controller = cameraController;
                if (controller != null) {
                    // Sets only the mode; the compensation keeps the value message 6 last set.
                    controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    try {
                        controller.captureSession.setRepeatingRequest(controller.previewRequestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                // Any other what, including 0 or 8, throws on this looper thread.
                throw new RuntimeException("unknown message:what=" + msg.what);
        }
    }
}
