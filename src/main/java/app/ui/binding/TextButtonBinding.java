package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds final references to the text-and-button layout's views, each set once in the constructor.
 */
public final class TextButtonBinding implements ViewBinding {
    public final AppCompatButton actionButton;
    public final TextView titleText;
    public final ConstraintLayout rootView;

    /**
     * Views arrive positionally, so callers must match this order, which differs from the field
     * order.
     */
    public TextButtonBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, TextView hintText, TextView titleText, AppCompatButton actionButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.actionButton = actionButton;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
