/*
 * Gives typed access to an action card's button and two text views under a ConstraintLayout root.
 * bind takes an already-inflated view, looks each child up by ID and keeps the results; getRoot
 * returns that same root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class ActionCardBinding implements ViewBinding {
    public final AppCompatButton actionButton;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ConstraintLayout rootView;

    public ActionCardBinding(ConstraintLayout rootView, AppCompatButton actionButton, ImageView imageView, TextView titleText, TextView subtitleText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * A root that is not a ConstraintLayout throws ClassCastException; an ID absent from the tree
     * leaves its field null.
     */
    public static ActionCardBinding bind(View root) {
        return new ActionCardBinding((ConstraintLayout) root, root.findViewById(R.id.actionButton), root.findViewById(R.id.imageView),
                root.findViewById(R.id.titleText), root.findViewById(R.id.subtitleText));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
