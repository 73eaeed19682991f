/*
 * Groups a focus-rectangle image and a PreviewView under their ConstraintLayout root. With no bind
 * or inflate method, whoever constructs it must pass views already found, and getRoot returns the
 * root given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CameraOverlayBinding implements ViewBinding {
    public final ImageView focusRect;
    public final PreviewView viewFinder;
    public final ConstraintLayout rootView;

    public CameraOverlayBinding(ConstraintLayout rootView, ImageView focusRect, PreviewView viewFinder) {
        this.rootView = rootView;
        this.focusRect = focusRect;
        this.viewFinder = viewFinder;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
