package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds final references to the framed image layout's views, each set once in the constructor.
 */
public final class FramedImageBinding implements ViewBinding {
    public final FrameLayout frameLayout;
    public final ImageView imageView;
    public final ConstraintLayout rootView;

    /**
     * Arguments are stored as given; nothing here checks them for null.
     */
    public FramedImageBinding(ConstraintLayout rootView, ImageView imageView, FrameLayout frameLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
