/*
 * Typed handles for the activity_toolbar_list layout: a RecyclerView and a Toolbar under a
 * ConstraintLayout root. inflate builds the detached tree and bind finds both children by ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class ToolbarListBinding implements ViewBinding {
    public final RecyclerView listView;
    public final ConstraintLayout rootView;
    public final Toolbar toolBar;

    public ToolbarListBinding(ConstraintLayout rootView, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = rootView;
        this.listView = recyclerView;
        this.toolBar = toolbar;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static ToolbarListBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_toolbar_list, null, false));
    }

    /**
     * The Toolbar ID is toolBar with a capital B, matching the field; the recyclerView parameter
     * is stored as listView.
     */
    public static ToolbarListBinding bind(View root) {
        return new ToolbarListBinding((ConstraintLayout) root, root.findViewById(R.id.listView), root.findViewById(R.id.toolBar));
    }
}
