/*
 * Turns camera UI events into direct changes on MainCameraActivity's views and flags.
 * activity.isPaused is the shared gate: starting a recording or a short video sets it, stopping or
 * resetting clears it, and fling gestures are ignored while it is true. Short video progress and
 * the capture countdown use the integer codes -2, -1, 0 and 100 to switch between reset, start,
 * finish and ordinary updates.
 */
package app.camera.ui

import android.view.View
import androidx.lifecycle.Observer
import app.camera.event.CameraUiEvent
import app.camera.event.CameraUiEvent.CountDownEvent
import app.camera.event.CameraUiEvent.FlingGestureEvent
import app.camera.event.CameraUiEvent.RequestPermissionEvent
import app.camera.event.CameraUiEvent.ShortVideoRecordTimeChangedEvent
import app.camera.event.CameraUiEvent.VideoRecordEvent
import app.camera.event.CameraUiEvent.VideoRecordTimeChangedEvent
import com.galmelor.memorycamera.activity.MainCameraActivity
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CameraEventObserver(private val activity: MainCameraActivity) : Observer<CameraUiEvent> {
    override fun onChanged(value: CameraUiEvent) {
        when (value) {
            is FlingGestureEvent -> {
                // Both axes are compared by absolute velocity and horizontal is tested first, so
                // it wins when both reach 4000, e.g. vX = -5000, vY = 6000 gives a left fling and
                // no capture.
                val vX = value.velocityX
                val vY = value.velocityY
                // 录制进行中时不处理滑动手势
                if (!activity.isPaused) {
                    // 用户进行了左右方向的滑动
                    if (abs(vX) >= 4000.0) {
                        val type = if (vX < 0) FlingType.FLING_TYPE_LEFT else FlingType.FLING_TYPE_RIGHT
                        // 得到viewPager并进行估算手势
                        val viewPager = activity.binding.viewPager
                        activity.currentFragment?.let {
                            // 此时Fragment是可用状态
                            if (it.isReady()) {
                                // The fragment state is cancelled only on middle pages; on the
                                // first or last page it is kept, but the preview bitmap is still
                                // taken.
                                val isFirstPage = viewPager.currentItem == 0
                                val isLastPage = viewPager.currentItem == activity.captureModes.size - 1
                                if (!isFirstPage && !isLastPage) {
                                    it.cancelFragmentState()
                                }
                                // The swipe is handed to a PageSwipeHandler built from the pager,
                                // activity and direction; this observer never sets the page
                                // itself.
                                it.takePreviewBitmap(PageSwipeHandler(viewPager, activity, type))
                            }
                        }
                    } else if (abs(vY) >= 4000.0) {
                        activity.currentFragment?.let {
                            // A vertical fling triggers the pending capture only when the current
                            // fragment shows no focus rectangle.
                            if (!it.isFocusRectShown) {
                                activity.dispatchPendingCapture()
                            }
                        }
                    }
                }
            }
            is VideoRecordEvent -> {
                // 0: 停止录制, 1: 开始录制
                when (value.state.ordinal) {
                    // Branches on the enum ordinal, so reordering that enum changes which branch
                    // runs; ordinals other than 0 and 1 are ignored.
                    0 -> {
                        MainCameraActivity.updateRecordingUi(activity, false)
                        activity.binding.shutter.isSelected = false
                        // 停止录制动作，需要把暂停状态的flag更新
                        activity.isPaused = false
                    }
                    1 -> {
                        MainCameraActivity.updateRecordingUi(activity, true)
                        activity.binding.shutter.isSelected = true
                        // 禁用滑动
                        activity.binding.viewPager.isUserInputEnabled = false
                        // Setting isPaused here, along with disabling pager input, also blocks the
                        // fling handling above for the whole recording.
                        activity.isPaused = true
                    }
                }
            }
            is RequestPermissionEvent -> {
                val permissions = value.permissions
                activity.requestPermissions(permissions)
            }
            is VideoRecordTimeChangedEvent -> {
                // elapsedMillis is treated as seconds: 75 becomes 75000 ms, a Date that far past
                // the epoch, and the text follows activity.timeFormat's pattern.
                val format = activity.timeFormat.format(Date(TimeUnit.SECONDS.toMillis(value.elapsedMillis)))
                activity.recordingTimerView?.text = format
            }
            is ShortVideoRecordTimeChangedEvent -> {
                val actual = value.elapsedSeconds
                // -2 resets, 0 starts, 100 finishes, and any other value goes straight into the
                // progress bar, e.g. 37 sets progress 37.
                when (actual) {
                    -2 -> {
                        // 设置暂停状态为false
                        activity.isPaused = false
                        // 设置CircleProgressBar为Gone
                        activity.binding.circleProgressBar.visibility = View.GONE
                        activity.binding.circleProgressBar.progress = 0
                        for (view in activity.lockableViews){
                            view.visibility = View.VISIBLE
                        }
                        activity.binding.funcShortVideoCountDown.visibility = View.VISIBLE
                    }
                    // [0, 100]是正常的录制卷轴进度条
                    0 -> {
                        // 设置暂停状态为true,从而拦截非法事件
                        activity.isPaused = true
                        // 设置CircleProgressBar为Visible
                        activity.binding.circleProgressBar.visibility = View.VISIBLE;
                        activity.binding.circleProgressBar.progress = 0
                        // 禁用滑动
                        activity.binding.viewPager.isUserInputEnabled = false
                        for (view in activity.lockableViews){
                            view.visibility = View.GONE
                        }
                        // Both recording timers are hidden during a short video, leaving the
                        // circle bar as the only progress display.
                        activity.binding.recordingTimerHorizontal.visibility = View.GONE
                        activity.binding.recordingTimer.visibility = View.GONE
                        activity.binding.funcShortVideoCountDown.visibility = View.GONE
                    }
                    100 -> {
                        MainCameraActivity.updateRecordingUi(activity, false)
                        activity.binding.funcShortVideoCountDown.visibility  = View.VISIBLE
                        // INVISIBLE keeps the bar's layout space after finishing, whereas the -2
                        // reset removes it with GONE.
                        activity.binding.circleProgressBar.visibility = View.INVISIBLE;
                        activity.binding.shutter.isSelected = false
                        // 停止录制动作，需要把暂停状态的flag更新
                        activity.isPaused = false
                    }
                    else -> {
                        // 更新progress
                        activity.binding.circleProgressBar.progress = value.elapsedSeconds
                    }
                }
            }
            is CountDownEvent -> {
                val actual = value.countDown
                when(actual) {
                    // -2 重置所有显示的控件组件, 包括: 动画
                    -2 -> {
                        // When animate is true the reset also plays the black overlay animation.
                        val boolean = value.animate
                        activity.binding.timerCountdown.visibility = View.GONE
                        for (view in activity.lockableViews){
                            view.visibility = View.VISIBLE
                        }
                        activity.binding.shutter.isEnabled = true
                        if (boolean){
                            activity.animateBlackOverlay()
                        }
                    }
                    // -1 开始倒计时
                    -1 -> {
                        // Clearing the text first keeps a number left from an earlier countdown
                        // from showing before the first tick.
                        activity.binding.timerCountdown.text = ""
                        activity.binding.timerCountdown.visibility = View.VISIBLE
                        activity.binding.viewPager.isUserInputEnabled = false
                        for (view in activity.lockableViews){
                            view.visibility = View.GONE
                        }
                        // The shutter stays disabled until the -2 reset re-enables it, so no
                        // second capture starts during the countdown.
                        activity.binding.shutter.isEnabled = false
                    }
                    // 显示倒计时数字
                    else -> {
                        activity.binding.timerCountdown.text = value.countDown.toString()
                    }
                }
            }
            else -> Unit
        }
    }
}
