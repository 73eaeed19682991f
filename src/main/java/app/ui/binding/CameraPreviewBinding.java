/*
 * Typed handles for the camera_preview layout: a focus-rectangle image and a PreviewView inside a
 * ConstraintLayout. inflate creates the tree and delegates to bind, which finds both children by
 * ID and wraps them with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class CameraPreviewBinding implements ViewBinding {
    public final ImageView focusRect;
    public final PreviewView viewFinder;
    public final ConstraintLayout rootView;

    public CameraPreviewBinding(ConstraintLayout rootView, ImageView focusRect, PreviewView viewFinder) {
        this.rootView = rootView;
        this.focusRect = focusRect;
        this.viewFinder = viewFinder;
    }

    /**
     * The parent is null and attachToRoot false, so the root's own layout_ attributes are dropped
     * and the caller must add getRoot() to a container.
     */
    public static CameraPreviewBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.camera_preview, null, false));
    }

    public static CameraPreviewBinding bind(View root) {
        return new CameraPreviewBinding((ConstraintLayout) root, root.findViewById(R.id.focusRect), root.findViewById(R.id.viewFinder));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
