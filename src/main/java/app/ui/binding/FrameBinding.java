/*
 * Wraps the activity_photo_gallery layout, whose root must be a FrameLayout: inflate creates the
 * tree with no parent, bind casts it and looks up the fl_gallery_fragment_container child, and
 * getRoot returns the root. Any other root type makes bind throw ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class FrameBinding implements ViewBinding {
    public final FrameLayout rootView;

    public FrameBinding(FrameLayout rootView, FrameLayout contentFrame) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static FrameBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_photo_gallery, null, false));
    }

    public static FrameBinding bind(View root) {
        return new FrameBinding((FrameLayout) root, root.findViewById(R.id.fl_gallery_fragment_container));
    }
}
