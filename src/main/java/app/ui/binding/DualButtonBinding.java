/*
 * Typed handles for the dialog_choice layout's two buttons under a ConstraintLayout root. inflate
 * builds the detached tree and hands it to bind, which finds the children by ID and passes them in
 * constructor order; getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class DualButtonBinding implements ViewBinding {
    public final AppCompatButton firstButton;
    public final AppCompatButton secondButton;
    public final ConstraintLayout rootView;

    public DualButtonBinding(ConstraintLayout rootView, AppCompatButton firstButton, LinearLayout dividerLayout, TextView hintText, AppCompatButton secondButton) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static DualButtonBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_choice, null, false));
    }

    /**
     * firstButton and secondButton share a type, so argument order alone decides which field gets
     * which; swapping the two IDs compiles and reverses them.
     */
    public static DualButtonBinding bind(View root) {
        return new DualButtonBinding((ConstraintLayout) root, root.findViewById(R.id.firstButton), root.findViewById(R.id.dividerLayout), root.findViewById(R.id.hintText), root.findViewById(R.id.secondButton));
    }
}
