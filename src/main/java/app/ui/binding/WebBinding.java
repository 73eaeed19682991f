package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds a final reference to the web view inside its ConstraintLayout root.
 */
public final class WebBinding implements ViewBinding {
    public final WebView webView;
    public final ConstraintLayout rootView;

    public WebBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    /**
     * Returns the root layout, not the web view itself.
     */
    @Override
    public View getRoot() {
        return this.rootView;
    }
}
