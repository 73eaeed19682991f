/*
 * Typed handle for a PhotoView under a ConstraintLayout root. With no inflate method, the caller
 * inflates the layout and calls bind, which finds the photoView ID; a root of another type throws
 * ClassCastException.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.chrisbanes.photoview.PhotoView;

import com.galmelor.memorycamera.R;

public final class PhotoBinding implements ViewBinding {
    public final PhotoView photoView;
    public final ConstraintLayout rootView;

    public PhotoBinding(ConstraintLayout rootView, PhotoView photoView) {
        this.rootView = rootView;
        this.photoView = photoView;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static PhotoBinding bind(View root) {
        return new PhotoBinding((ConstraintLayout) root, root.findViewById(R.id.photoView));
    }
}
