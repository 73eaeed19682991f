/*
 * Typed handles for the fragment_gpu_video layout: a focus-rectangle image and a FrameLayout
 * container under a ConstraintLayout root. inflate builds the detached tree and bind finds both
 * children by ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class FramedImageBinding implements ViewBinding {
    public final FrameLayout glViewContainer;
    public final ImageView focusRect;
    public final ConstraintLayout rootView;

    /**
     * Parameters are named by type, not role: imageView becomes focusRect and frameLayout becomes
     * glViewContainer, so bind must pass the focusRect view first.
     */
    public FramedImageBinding(ConstraintLayout rootView, ImageView imageView, FrameLayout frameLayout) {
        this.rootView = rootView;
        this.focusRect = imageView;
        this.glViewContainer = frameLayout;
    }

    public static FramedImageBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_gpu_video, null, false));
    }

    public static FramedImageBinding bind(View root) {
        return new FramedImageBinding((ConstraintLayout) root, root.findViewById(R.id.focusRect),
                root.findViewById(R.id.glViewContainer));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
