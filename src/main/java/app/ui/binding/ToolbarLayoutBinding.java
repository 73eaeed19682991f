/*
 * Typed handles for the activity_toolbar_layout layout, whose root is a LinearLayout holding a
 * Toolbar and a FrameLayout. inflate builds the detached tree, bind finds both children and
 * getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class ToolbarLayoutBinding implements ViewBinding {
    public final FrameLayout frameLayout;
    public final LinearLayout rootView;
    public final Toolbar toolbar;

    public ToolbarLayoutBinding(LinearLayout rootView, FrameLayout frameLayout, Toolbar toolbar) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.toolbar = toolbar;
    }

    public static ToolbarLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_toolbar_layout, null, false));
    }

    /**
     * The root is cast to LinearLayout, unlike the ConstraintLayout roots of most bindings here; a
     * different root type throws ClassCastException.
     */
    public static ToolbarLayoutBinding bind(View root) {
        return new ToolbarLayoutBinding((LinearLayout) root, root.findViewById(R.id.frameLayout), root.findViewById(R.id.toolbar));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
