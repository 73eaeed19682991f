/*
 * Typed handle for the RecyclerView in the fragment_gallery_grid layout, under a ConstraintLayout
 * root. inflate builds the detached tree and bind finds the header and the list by ID before
 * calling the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class ListBinding implements ViewBinding {
    public final RecyclerView recyclerView;
    public final ConstraintLayout rootView;

    public ListBinding(ConstraintLayout rootView, FrameLayout headerLayout, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static ListBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_gallery_grid, null, false));
    }

    /**
     * The header lookup comes before the list to match the constructor's parameter order.
     */
    public static ListBinding bind(View root) {
        return new ListBinding((ConstraintLayout) root, root.findViewById(R.id.headerLayout), root.findViewById(R.id.recyclerView));
    }
}
