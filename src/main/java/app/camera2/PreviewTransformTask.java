/*
 * Fits the camera preview to the surface on the GL thread. The constructor takes the preview size.
 * run copies the sensor orientation into the renderer, then rebuilds its transform matrix: first a
 * rotation that undoes that orientation, then a uniform scale that either fills the surface or
 * fits the preview inside it.
 */
package app.camera2;

import android.opengl.Matrix;

import app.camera.recorder.render.PreviewRenderer;

public class PreviewTransformTask implements Runnable {
    public final CameraEventBridge owner;
    public final float viewWidth, viewHeight;

    public PreviewTransformTask(CameraEventBridge owner, float viewWidth, float viewHeight) {
        this.owner = owner;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public void run() {
        if (owner.camera.renderer != null) {
            owner.camera.renderer.rotation = owner.camera.sensorOrientation;
            // For 90 or 270 degrees the frame is turned on its side, so the ratio is width over
            // height instead of height over width.
            if (owner.camera.sensorOrientation == 90 || owner.camera.sensorOrientation == 270) {
                owner.camera.renderer.aspectRatio = (float) owner.camera.renderer.surfaceView.getWidth() / owner.camera.renderer.surfaceView.getHeight();
            } else {
                owner.camera.renderer.aspectRatio = (float) owner.camera.renderer.surfaceView.getHeight() / owner.camera.renderer.surfaceView.getWidth();
            }
            PreviewRenderer renderer = owner.camera.renderer;
            boolean fillViewport = owner.camera.fillViewport;
            Matrix.setIdentityM(renderer.transformMatrix, 0);
            // Rotates about the z axis by minus the orientation, so a 90 degree sensor turns back
            // by 90 degrees.
            Matrix.rotateM(renderer.transformMatrix, 0, -renderer.rotation, 0.0F, 0.0F, 1.0F);
            if (fillViewport) {
                if (renderer.surfaceView.getMeasuredWidth() == renderer.surfaceView.getMeasuredHeight()) {
                    // A square surface scales by the longer over the shorter side of the preview:
                    // 1920x1080 gives about 1.78, which crops the long axis.
                    float scale = Math.max(viewWidth / viewHeight, viewHeight / viewWidth);
                    Matrix.scaleM(renderer.transformMatrix, 0, scale, scale, 1.0F);
                } else {
                    // Preview width is set against surface height and preview height against
                    // surface width, so a 1080x2340 surface with a 1920x1080 preview gives
                    // max(1.219, 1.0) = 1.219.
                    float scale = Math.max(renderer.surfaceView.getMeasuredHeight() / viewWidth,
                            renderer.surfaceView.getMeasuredWidth() / viewHeight);
                    Matrix.scaleM(renderer.transformMatrix, 0, scale, scale, 1.0F);
                }
            } else {
                float surfaceRatio = (float) renderer.surfaceView.getMeasuredHeight() / renderer.surfaceView.getMeasuredWidth();
                float previewRatio = viewWidth / viewHeight;
                // For a 1080x2340 surface with a 1920x1080 preview, 2.17 is at least 1.78, so the
                // scale stays 1. For a 1080x1440 surface, 1.33 is less than 1.78, so the scale
                // becomes 1.78 / 1.33 = 1.33.
                if (surfaceRatio >= previewRatio) {
                    Matrix.scaleM(renderer.transformMatrix, 0, 1.0F, 1.0F, 1.0F);
                } else {
                    float scale = previewRatio / surfaceRatio;
                    Matrix.scaleM(renderer.transformMatrix, 0, scale, scale, 1.0F);
                }
            }
        }
    }
}
