/*
 * Typed handle for a ConstraintLayout nested inside the ConstraintLayout root of nested_layout.
 * inflate builds the detached tree and bind looks the inner layout up by ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class NestedLayoutBinding implements ViewBinding {
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout rootView;

    public NestedLayoutBinding(ConstraintLayout rootView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static NestedLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.nested_layout, null, false));
    }

    /**
     * The child is found by the contentLayout ID, so contentLayout and rootView are two distinct
     * views; a missing ID leaves contentLayout null.
     */
    public static NestedLayoutBinding bind(View root) {
        return new NestedLayoutBinding((ConstraintLayout) root, root.findViewById(R.id.contentLayout));
    }
}
