/*
 * Binds the gallery layout, inflated without a parent by inflate or supplied to bind, whose ids
 * are looked up and passed to the constructor. The fields keep the views for the gallery's pager,
 * title bar, time bar and delete button.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galmelor.memorycamera.R;

/**
 * Holds final references to the gallery pager and its controls: the title bar at the top, and the
 * time bar and delete button at the bottom.
 */
public final class GalleryBinding implements ViewBinding {
    public final LinearLayout bottomBar;
    /**
     * Not a separate view: the constructor assigns rootView here too.
     */
    public final ConstraintLayout container;
    public final ImageButton deleteButton;
    public final ConstraintLayout rootView;
    public final SeekBar seekBar;
    public final TextView time;
    public final TextView timeSplit;
    public final TextView timeTotal;
    public final TextView titleSubtext;
    public final TextView titleText;
    public final LinearLayout topBar;
    public final ViewPager2 viewPager;

    /**
     * The constructor's parameter order differs from the field order; bind must follow the
     * parameters.
     */
    public GalleryBinding(ConstraintLayout rootView, ViewPager2 viewPager, LinearLayout topBar, TextView titleText,
                          TextView titleSubtext, LinearLayout bottomBar, SeekBar seekBar, TextView time,
                          TextView timeSplit, TextView timeTotal, ImageButton deleteButton) {
        this.rootView = rootView;
        this.container = rootView;
        this.viewPager = viewPager;
        this.topBar = topBar;
        this.titleText = titleText;
        this.titleSubtext = titleSubtext;
        this.bottomBar = bottomBar;
        this.seekBar = seekBar;
        this.time = time;
        this.timeSplit = timeSplit;
        this.timeTotal = timeTotal;
        this.deleteButton = deleteButton;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static GalleryBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are ignored until the caller attaches it.
        return bind(inflater.inflate(R.layout.fragment_gallery, null, false));
    }

    public static GalleryBinding bind(View root) {
        // The cast fails unless the root is a ConstraintLayout; a missing id leaves a null field.
        return new GalleryBinding((ConstraintLayout) root, root.findViewById(R.id.viewPager), root.findViewById(R.id.topBar),
                root.findViewById(R.id.titleText), root.findViewById(R.id.titleSubtext), root.findViewById(R.id.bottomBar),
                root.findViewById(R.id.seekBar), root.findViewById(R.id.time), root.findViewById(R.id.timeSplit),
                root.findViewById(R.id.timeTotal), root.findViewById(R.id.deleteButton));
    }
}
