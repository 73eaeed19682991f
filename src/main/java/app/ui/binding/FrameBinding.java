package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Binding whose root is a FrameLayout.
 */
public final class FrameBinding implements ViewBinding {
    public final FrameLayout rootView;

    public FrameBinding(FrameLayout rootView, FrameLayout contentFrame) {
        this.rootView = rootView;
    }

    /**
     * Returns the outer FrameLayout root.
     */
    @Override
    public View getRoot() {
        return this.rootView;
    }
}
