/*
 * Typed handle for the WebView in the fragment_web layout, under a ConstraintLayout root. inflate
 * builds the tree with no parent and passes it to bind, which looks the WebView up by ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmelor.memorycamera.R;

public final class WebBinding implements ViewBinding {
    public final WebView webView;
    public final ConstraintLayout rootView;

    public WebBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public static WebBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_web, null, false));
    }

    /**
     * A root of another type throws ClassCastException; a missing webView ID leaves the field
     * null.
     */
    public static WebBinding bind(View root) {
        return new WebBinding((ConstraintLayout) root, root.findViewById(R.id.webView));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
