// Stand-in for PhotoView's tap listener (com.github.chrisbanes:PhotoView is not served here).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Called when the user taps the photo; x and y are the tap's position as a fraction (0 to 1) of
 * the photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
