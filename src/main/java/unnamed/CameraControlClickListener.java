/*
 * Handles clicks on the main camera screen, with one listener class serving every control: the
 * action code given at construction picks the behaviour, and the target is the MainCameraActivity
 * it acts on. Most cases read the activity's current FocusOverlayFragment, compute the next value
 * of a cycling setting, update the matching binding view and send a CameraEvent to the fragment.
 * Settings changed this way record a key in the activity's pendingFiles list, added once even
 * after repeated clicks. The remaining cases start the gallery or settings screens, fire a pending
 * capture, or switch timer modes through applyTimerMode.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.capture.FocusOverlayFragment;
import app.camera.config.CameraSettings;
import app.camera.event.CameraEvent;

import com.galmelor.memorycamera.activity.CameraSettingActivity;
import com.galmelor.memorycamera.activity.MainCameraActivity;
import com.galmelor.memorycamera.activity.PhotoGalleryActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import androidx.camera.core.CameraSelector;

/**
 * Instances hold no state beyond the two final fields, so one can be built per control and
 * attached as its click listener.
 */
public final class CameraControlClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; valid codes are 0 to 17, and any other value makes
     * onClick throw a NullPointerException.
     */
    public final int action;
    /**
     * Every branch casts this to MainCameraActivity, so passing any other object fails with
     * ClassCastException on the first click.
     */
    public final Object target;

    public CameraControlClickListener(final int action, final Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 17:
                final Intent intent = new Intent();
                // The application context supplies the package name for the explicit intent, while
                // the start call itself goes through the activity.
                intent.setClassName(((MainCameraActivity) this.target).getApplicationContext(), PhotoGalleryActivity.class.getName());
                ((MainCameraActivity) this.target).startActivity(intent);
                break;

            case 16:
                final MainCameraActivity activity = (MainCameraActivity) this.target;
                activity.dispatchPendingCapture();
                break;

            case 15:
                final MainCameraActivity activity2 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment = activity2.getCurrentFragment();
                // Without a fragment the click does nothing, leaving resolutionIndex unchanged.
                if (fragment != null) {
                    final List<Integer> resolutionOptions = activity2.getResolutionOptions();
                    // Advances the index and wraps it to the list size, e.g. index 2 with three
                    // options gives 0; an empty list would throw ArithmeticException from the
                    // modulo.
                    final int selectedResolutionIndex = (activity2.resolutionIndex + 1) % resolutionOptions.size();
                    activity2.resolutionIndex = selectedResolutionIndex;
                    fragment.onCameraEvent(new CameraEvent.VideoResolutionEvent(resolutionOptions.get(selectedResolutionIndex)));
                    break;
                }
                break;

            // 视频时长事件
            case 14:
                final MainCameraActivity activity3 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment2 = activity3.getCurrentFragment();
                if (fragment2 != null) {
                    // Cycles 6 to 15 to 30 and back to 6; any other stored length also falls to 6,
                    // so the switch below always hits a case.
                    final int shortVideoLength = (activity3.shortVideoLength == 6) ? 15 : ((activity3.shortVideoLength == 15) ? 30 : 6);
                    activity3.shortVideoLength = shortVideoLength;
                    final TextView funcShortVideoCountDown = activity3.getBinding().funcShortVideoCountDown;
                    String lengthLabel = null;
                    // Chooses the label string for the new length from the fragment's resources
                    // before the event is sent.
                    switch (shortVideoLength) {
                        case 30:
                            lengthLabel = fragment2.getString(2131689732);
                            break;
                        case 6:
                            lengthLabel = fragment2.getString(2131689737);
                            break;
                        case 15:
                            lengthLabel = fragment2.getString(2131689735);
                            break;
                        default:
                            throw new IllegalStateException("shortVideoLength not in case, shortVideoLength = " + activity3.shortVideoLength);
                    }
                    funcShortVideoCountDown.setText(lengthLabel);
                    fragment2.onCameraEvent(new CameraEvent.ShortVideoLengthEvent(activity3.shortVideoLength));
                    // The key is added only once, so repeated taps keep a single "duration" entry.
                    if (!activity3.pendingFiles.contains("duration")) {
                        activity3.pendingFiles.add("duration");
                        break;
                    }
                    break;
                }
                break;

            // 变焦事件
            case 13:
                final MainCameraActivity activity4 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment3 = activity4.getCurrentFragment();
                if (fragment3 != null) {
                    // Pre-increment then modulo steps the level 0 to 1 to 2 and back to 0, storing
                    // it before the label and the scale read it.
                    activity4.zoomLevel = (++activity4.zoomLevel % 3);
                    final TextView funcZoom = activity4.getBinding().funcZoom;
                    funcZoom.setText(activity4.formatZoomLabel(activity4.zoomLevel));
                    final int zoomLevel = activity4.zoomLevel;
                    float scale;
                    // Maps the level to a zoom scale: 0 gives 0.0, 1 gives 0.5, 2 gives 1.0, and
                    // the extra 0.0 branch covers any other level.
                    if (zoomLevel == 0) {
                        scale = 0.0f;
                    }
                    else if (zoomLevel == 1) {
                        scale = 0.5f;
                    }
                    else if (zoomLevel != 2) {
                        scale = 0.0f;
                    }
                    else {
                        scale = 1.0f;
                    }
                    fragment3.onCameraEvent(new CameraEvent.ZoomChangedEvent(scale));
                    if (!activity4.pendingFiles.contains("zoom")) {
                        activity4.pendingFiles.add("zoom");
                        break;
                    }
                    break;
                }
                break;

            // 10秒定时模式
            case 12:
                // Cases 12 and 11, 10 and 9, 8 and 7, 6 and 5 come in pairs that make identical
                // calls, passing timer values of 10, 5, 3 and 0 respectively.
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 10, false, 2);
                break;

            case 11:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 10, false, 2);
                break;

            // 5秒定时模式
            case 10:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 5, false, 2);
                break;
            case 9:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 5, false, 2);
                break;

            // 3秒定时模式
            case 8:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 3, false, 2);
                break;
            case 7:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 3, false, 2);
                break;

            // 关闭定时
            case 6:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 0, false, 2);
                break;
            case 5:
                MainCameraActivity.applyTimerMode((MainCameraActivity) this.target, 0, false, 2);
                break;

            // 点击定时器显示定时模式选项
            case 4:
                final MainCameraActivity activity5 = (MainCameraActivity) this.target;
                final ImageView funcTimer = activity5.getBinding().funcTimer;
                // Hides the timer button and both option layouts first, then shows only the layout
                // matching the current orientation, so exactly one of them is visible afterwards.
                funcTimer.setVisibility(View.INVISIBLE);
                final ViewGroup timerLayout = activity5.getBinding().timerLayout;
                timerLayout.setVisibility(View.GONE);
                final LinearLayout timerLayoutHorizontal = activity5.getBinding().timerLayoutHorizontal;
                timerLayoutHorizontal.setVisibility(View.GONE);
                if (activity5.isHorizontal) {
                    final LinearLayout timerLayoutHorizontal2 = activity5.getBinding().timerLayoutHorizontal;
                    timerLayoutHorizontal2.setVisibility(View.VISIBLE);
                }
                else {
                    final ViewGroup timerLayout2 = activity5.getBinding().timerLayout;
                    timerLayout2.setVisibility(View.VISIBLE);
                }
                if (!activity5.pendingFiles.contains("timer")) {
                    activity5.pendingFiles.add("timer");
                    break;
                }
                break;

            // 切换画面比例
            case 3:
                final MainCameraActivity activity6 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment4 = activity6.getCurrentFragment();
                if (fragment4 != null) {
                    // The next ratio wraps at 2 when the fragment has its mode flag and at 3
                    // otherwise; e.g. ratio 1 becomes 0 with the flag and 2 without it.
                    final int ratioMode = (fragment4.getCurrentConfig().getRatio() + 1) % (fragment4.hasModeFlag() ? 2 : 3);
                    // The button's image level is set to the same number sent in the event,
                    // keeping icon and camera in step.
                    activity6.getBinding().funcRatio.setImageLevel(ratioMode);
                    fragment4.onCameraEvent(new CameraEvent.RatioClickEvent(ratioMode));
                    if (!activity6.pendingFiles.contains("ratio")) {
                        activity6.pendingFiles.add("ratio");
                        break;
                    }
                    break;
                }
                break;

            // 闪关灯点击事件
            case 2:
                // With the front camera as the default, flash clicks are ignored entirely, before
                // any fragment lookup.
                if (Intrinsics.areEqual(CameraSettings.INSTANCE.getDefaultCamera(), CameraSelector.DEFAULT_FRONT_CAMERA)) {
                    break;
                }
                final MainCameraActivity activity7 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment5 = activity7.getCurrentFragment();
                if (fragment5 != null) {
                    int hasFlag;
                    // Bit 0x80 of the fragment flags selects a two-state cycle instead of the
                    // three-state one.
                    if ((fragment5.getFlags() & 0x80) != 0x0) {
                        hasFlag = 1;
                    }
                    else {
                        hasFlag = 0;
                    }
                    int flashLevel;
                    if (hasFlag != 0) {
                        final int flashMode = fragment5.getCurrentConfig().getCameraFlash();
                        // In the two-state cycle a current mode of 2 becomes 1 and every other
                        // mode becomes 2.
                        if (flashMode == 1 || flashMode != 2) {
                            flashLevel = 2;
                        }
                        else {
                            flashLevel = 1;
                        }
                    }
                    else {
                        // Otherwise the mode cycles 0 to 1 to 2 and back to 0.
                        flashLevel = (fragment5.getCurrentConfig().getCameraFlash() + 1) % 3;
                    }
                    ((MainCameraActivity) this.target).getBinding().funcFlash.setImageLevel(flashLevel);
                    fragment5.onCameraEvent(new CameraEvent.FlashClickEvent(flashLevel));
                    if (!((MainCameraActivity) this.target).pendingFiles.contains("flash")) {
                        ((MainCameraActivity) this.target).pendingFiles.add("flash");
                        break;
                    }
                    break;
                }
                break;

            // 打开设置页面
            case 1:
                // The activity itself is the context here; FLAG_ACTIVITY_NEW_TASK is added to the
                // settings intent before starting it.
                final Context context = (MainCameraActivity) this.target;
                final Intent settingsIntent = new Intent();
                settingsIntent.setClass(context, CameraSettingActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
                break;

            case 0:
                final MainCameraActivity activity8 = (MainCameraActivity) this.target;
                final FocusOverlayFragment fragment6 = activity8.getCurrentFragment();
                if (fragment6 != null) {
                    // The fragment is refreshed in every case; the black overlay animation runs
                    // only when there is no mode flag and capture mode is 0.
                    fragment6.refresh();
                    if (!fragment6.hasModeFlag() && fragment6.getCurrentConfig().getCaptureMode() == 0) {
                        ((MainCameraActivity) this.target).animateBlackOverlay();
                        break;
                    }
                    break;
                }
                break;
            default:
                throw null;
        }
    }
}
