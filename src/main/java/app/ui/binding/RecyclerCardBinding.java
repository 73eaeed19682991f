package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Holds final references to the card layout's views, each assigned once in the constructor.
 */
public final class RecyclerCardBinding implements ViewBinding {
    public final ConstraintLayout contentLayout;
    public final RecyclerView recyclerView;
    public final ConstraintLayout rootView;
    public final TextView titleText;

    public RecyclerCardBinding(ConstraintLayout rootView, CardView cardView, TextView titleText, RecyclerView recyclerView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.contentLayout = contentLayout;
    }

    /**
     * Returns the outer ConstraintLayout, not contentLayout; callers attach this one to the
     * screen.
     */
    @Override
    public View getRoot() {
        return this.rootView;
    }
}
