package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds references to two nested ConstraintLayouts; rootView is the outer one.
 */
public final class NestedLayoutBinding implements ViewBinding {
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout rootView;

    public NestedLayoutBinding(ConstraintLayout rootView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    /**
     * Returns the outer layout, not contentLayout.
     */
    @Override
    public View getRoot() {
        return this.rootView;
    }
}
