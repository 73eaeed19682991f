/*
 * Typed handles for a tabbed screen: a button, a ViewPager2, a title and a TabLayout under a
 * ConstraintLayout root. The caller inflates the layout and calls bind, which looks up seven
 * children by ID and passes them in constructor order; getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galmelor.memorycamera.R;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
    public final AppCompatButton actionButton;
    public final ViewPager2 viewPager;
    public final TextView titleText;
    public final TabLayout tabLayout;
    public final ConstraintLayout rootView;

    public TabPagerBinding(ConstraintLayout rootView, AppCompatButton actionButton, ViewPager2 viewPager, CardView cardView, TextView subtitleText, TextView titleText, ImageView imageView, TabLayout tabLayout) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.viewPager = viewPager;
        this.titleText = titleText;
        this.tabLayout = tabLayout;
    }

    public static TabPagerBinding bind(View root) {
        // subtitleText is passed before titleText and both are TextViews, so swapping those two
        // IDs still compiles but puts the subtitle view in titleText.
        return new TabPagerBinding((ConstraintLayout) root, root.findViewById(R.id.actionButton), root.findViewById(R.id.viewPager), root.findViewById(R.id.cardView), root.findViewById(R.id.subtitleText), root.findViewById(R.id.titleText), root.findViewById(R.id.imageView), root.findViewById(R.id.tabLayout));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
