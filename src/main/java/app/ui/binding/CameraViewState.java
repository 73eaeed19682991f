/*
 * Binds the camera screen's layout: inflate inflates activity_main_camera without a parent, and
 * bind looks up each child by id and passes it to the constructor, which stores it in a public
 * final field. The fields are plain references handed out to the activity and its helpers, and
 * nothing here changes the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galmelor.memorycamera.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * View binding of the camera screen's layout.
 */
public final class CameraViewState implements ViewBinding {
    /**
     * The same object that getRoot returns.
     */
    public final ConstraintLayout rootView;
    public final ViewPager2 viewPager;
    /**
     * A second ViewPager2 rather than a tab widget; the camera screen pages through the mode names
     * with it.
     */
    public final ViewPager2 tabLayout;
    public final ImageView shutter;
    public final ImageView thumbnailView;
    public final ImageView modeButton;
    public final View overlayView;
    public final ImageView snapshot;
    public final ImageView funcSetting;
    public final ImageView funcFlash;
    public final ImageView funcRatio;
    public final ImageView funcTimer;
    /**
     * The timer options exist twice, as a vertical and a horizontal layout with their own four
     * entries, and the screen shows the set that matches the orientation.
     */
    public final LinearLayout timerLayout;
    public final LinearLayout timerLayoutHorizontal;
    public final TextView timerOff;
    public final TextView timer3s;
    public final TextView timer5s;
    public final TextView timer10s;
    public final TextView timerOffHorizontal;
    public final TextView timer3sHorizontal;
    public final TextView timer5sHorizontal;
    public final TextView timer10sHorizontal;
    public final TextView funcZoom;
    public final TextView funcShortVideoCountDown;
    public final CircularProgressIndicator circleProgressBar;
    public final TextView recordingTimer;
    public final TextView recordingTimerHorizontal;
    public final TextView timerCountdown;
    /**
     * Holds the splash ad's view.
     */
    public final FrameLayout splashAdContainer;

    /**
     * Many parameters share a type, so bind's arguments must keep this order: swapping two
     * TextView ids still compiles but puts each view in the other's field.
     */
    public CameraViewState(ConstraintLayout rootView, ViewPager2 viewPager, ViewPager2 tabLayout, ImageView shutter,
                           ImageView thumbnailView, ImageView modeButton, View overlayView, ImageView snapshot,
                           ImageView funcSetting, ImageView funcFlash, ImageView funcRatio, ImageView funcTimer,
                           LinearLayout timerLayout, LinearLayout timerLayoutHorizontal,
                           TextView timerOff, TextView timer3s, TextView timer5s, TextView timer10s,
                           TextView timerOffHorizontal, TextView timer3sHorizontal, TextView timer5sHorizontal,
                           TextView timer10sHorizontal, TextView funcZoom, TextView funcShortVideoCountDown,
                           CircularProgressIndicator circleProgressBar, TextView recordingTimer,
                           TextView recordingTimerHorizontal, TextView timerCountdown, FrameLayout splashAdContainer) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.shutter = shutter;
        this.thumbnailView = thumbnailView;
        this.modeButton = modeButton;
        this.overlayView = overlayView;
        this.snapshot = snapshot;
        this.funcSetting = funcSetting;
        this.funcFlash = funcFlash;
        this.funcRatio = funcRatio;
        this.funcTimer = funcTimer;
        this.timerLayout = timerLayout;
        this.timerLayoutHorizontal = timerLayoutHorizontal;
        this.timerOff = timerOff;
        this.timer3s = timer3s;
        this.timer5s = timer5s;
        this.timer10s = timer10s;
        this.timerOffHorizontal = timerOffHorizontal;
        this.timer3sHorizontal = timer3sHorizontal;
        this.timer5sHorizontal = timer5sHorizontal;
        this.timer10sHorizontal = timer10sHorizontal;
        this.funcZoom = funcZoom;
        this.funcShortVideoCountDown = funcShortVideoCountDown;
        this.circleProgressBar = circleProgressBar;
        this.recordingTimer = recordingTimer;
        this.recordingTimerHorizontal = recordingTimerHorizontal;
        this.timerCountdown = timerCountdown;
        this.splashAdContainer = splashAdContainer;
    }

    /**
     * With no parent, the inflated root's own layout_ attributes are ignored, and setContentView
     * supplies the layout parameters afterwards.
     */
    public static CameraViewState inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_main_camera, null, false));
    }

    public static CameraViewState bind(View root) {
        // The root cast fails if the layout's top element is not a ConstraintLayout; a missing id
        // gives a null field, not an exception here.
        return new CameraViewState((ConstraintLayout) root, root.findViewById(R.id.viewPager), root.findViewById(R.id.tabLayout),
                root.findViewById(R.id.shutter), root.findViewById(R.id.thumbnailView), root.findViewById(R.id.modeButton),
                root.findViewById(R.id.overlayView), root.findViewById(R.id.snapshot), root.findViewById(R.id.funcSetting),
                root.findViewById(R.id.funcFlash), root.findViewById(R.id.funcRatio), root.findViewById(R.id.funcTimer),
                root.findViewById(R.id.timerLayout), root.findViewById(R.id.timerLayoutHorizontal),
                root.findViewById(R.id.timerOff), root.findViewById(R.id.timer3s), root.findViewById(R.id.timer5s),
                root.findViewById(R.id.timer10s), root.findViewById(R.id.timerOffHorizontal),
                root.findViewById(R.id.timer3sHorizontal), root.findViewById(R.id.timer5sHorizontal),
                root.findViewById(R.id.timer10sHorizontal), root.findViewById(R.id.funcZoom),
                root.findViewById(R.id.funcShortVideoCountDown), root.findViewById(R.id.circleProgressBar),
                root.findViewById(R.id.recordingTimer), root.findViewById(R.id.recordingTimerHorizontal),
                root.findViewById(R.id.timerCountdown), root.findViewById(R.id.splashAdContainer));
    }

    /**
     * The root is a ConstraintLayout, so the snapshot transition can add and remove its key guard.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
