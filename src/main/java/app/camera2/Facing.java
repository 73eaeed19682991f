/*
 * Camera facings this package can request, each tied to its camera2 lens-facing constant.
 */
package app.camera2;

import android.hardware.camera2.CameraCharacteristics;

public enum Facing {
    FRONT(CameraCharacteristics.LENS_FACING_FRONT), BACK(CameraCharacteristics.LENS_FACING_BACK);

    /**
     * Compared with LENS_FACING when message 1 picks a camera id.
     */
    public int value;

    Facing(int value) {
        this.value = value;
    }
}
