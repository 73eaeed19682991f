/*
 * Typed handles for the activity_text_button layout: a description text and a start button under a
 * ConstraintLayout root. inflate builds the detached tree, bind finds the children by ID and
 * getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class TextButtonBinding implements ViewBinding {
    public final AppCompatButton startButton;
    public final TextView description;
    public final ConstraintLayout rootView;

    public TextButtonBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, TextView hintText, TextView description, AppCompatButton startButton) {
        this.rootView = rootView;
        this.description = description;
        this.startButton = startButton;
    }

    public static TextButtonBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_text_button, null, false));
    }

    /**
     * hintText and description are both TextViews passed side by side, so their argument order
     * alone decides which view the description field holds.
     */
    public static TextButtonBinding bind(View root) {
        return new TextButtonBinding((ConstraintLayout) root, root.findViewById(R.id.contentLayout), root.findViewById(R.id.hintText), root.findViewById(R.id.description), root.findViewById(R.id.startButton));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
