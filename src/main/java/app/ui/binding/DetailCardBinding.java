/*
 * Typed handles for the fragment_detail_card layout: a title, a button, five image views and a
 * content ConstraintLayout under a ConstraintLayout root. inflate builds the detached tree and
 * passes it to bind, which looks every child up by ID and feeds them to the constructor in
 * parameter order; getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;
import com.google.android.material.card.MaterialCardView;

public final class DetailCardBinding implements ViewBinding {
    public final AppCompatButton dialogButton;
    public final TextView dialogTitle;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final ImageView imageView4;
    public final ImageView imageView5;
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout rootView;

    /**
     * The five image views share one type, so passing them out of order still compiles and
     * silently shuffles imageView1 through imageView5.
     */
    public DetailCardBinding(ConstraintLayout rootView, MaterialCardView cardView, AppCompatButton dialogButton, TextView dialogTitle, AppCompatImageView iconView, ImageView imageView1, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ConstraintLayout contentLayout, ConstraintLayout footerLayout) {
        this.rootView = rootView;
        this.dialogButton = dialogButton;
        this.dialogTitle = dialogTitle;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.contentLayout = contentLayout;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Inflated with no parent and not attached; the caller places getRoot() itself.
     */
    public static DetailCardBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_detail_card, null, false));
    }

    /**
     * Each lookup is cast to its parameter's type, so an ID bound to a view of another class
     * throws ClassCastException; an ID missing from the tree passes null.
     */
    public static DetailCardBinding bind(View root) {
        return new DetailCardBinding((ConstraintLayout) root, root.findViewById(R.id.cardView), root.findViewById(R.id.dialogButton),
                root.findViewById(R.id.dialogTitle), root.findViewById(R.id.iconView), root.findViewById(R.id.imageView1),
                root.findViewById(R.id.imageView2), root.findViewById(R.id.imageView3), root.findViewById(R.id.imageView4),
                root.findViewById(R.id.imageView5), root.findViewById(R.id.contentLayout), root.findViewById(R.id.footerLayout));
    }
}
