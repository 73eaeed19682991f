/*
 * Typed handles for the fragment_recycler_card layout: a title, a RecyclerView and a content
 * ConstraintLayout under a ConstraintLayout root. inflate builds the detached tree, bind looks the
 * children up by ID in constructor order, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class RecyclerCardBinding implements ViewBinding {
    public final ConstraintLayout contentLayout;
    public final RecyclerView listView;
    public final ConstraintLayout rootView;
    public final TextView dialogTitle;

    /**
     * Field names follow the layout IDs, not the parameters: recyclerView is stored as listView
     * and titleText as dialogTitle.
     */
    public RecyclerCardBinding(ConstraintLayout rootView, CardView cardView, TextView titleText, RecyclerView recyclerView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.dialogTitle = titleText;
        this.listView = recyclerView;
        this.contentLayout = contentLayout;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static RecyclerCardBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_recycler_card, null, false));
    }

    public static RecyclerCardBinding bind(View root) {
        return new RecyclerCardBinding((ConstraintLayout) root, root.findViewById(R.id.cardView), root.findViewById(R.id.dialogTitle),
                root.findViewById(R.id.listView), root.findViewById(R.id.contentLayout));
    }
}
