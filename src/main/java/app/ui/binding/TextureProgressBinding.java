/*
 * Typed handles for a TextureView, a ProgressBar and an ImageView under a ConstraintLayout root.
 * There is no inflate method; the caller inflates the layout and passes its root to bind.
 */
package app.ui.binding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class TextureProgressBinding implements ViewBinding {
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final ConstraintLayout rootView;
    public final TextureView textureView;

    public TextureProgressBinding(ConstraintLayout rootView, TextureView textureView, ProgressBar progressBar, ImageView imageView) {
        this.rootView = rootView;
        this.textureView = textureView;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * A missing ID leaves its field null, and a root that is not a ConstraintLayout throws
     * ClassCastException.
     */
    public static TextureProgressBinding bind(View root) {
        return new TextureProgressBinding((ConstraintLayout) root, root.findViewById(R.id.textureView), root.findViewById(R.id.progressBar), root.findViewById(R.id.imageView));
    }
}
