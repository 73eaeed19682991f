/*
 * Orders sizes by their distance to a target size, the summed absolute width and height
 * differences. For a 1920x1080 target, 1280x720 scores 640 + 360 = 1000.
 */
package app.camera2;

import android.util.Size;

import java.util.Comparator;

public final class SizeComparator implements Comparator<Size> {
    public final int targetWidth;
    public final int targetHeight;

    public SizeComparator(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public final int distanceTo(Size value) {
        return Math.abs(targetWidth - value.getWidth()) + Math.abs(targetHeight - value.getHeight());
    }

    @Override
    public int compare(Size lhs, Size rhs) {
        return (distanceTo(lhs) - distanceTo(rhs));
    }
}
