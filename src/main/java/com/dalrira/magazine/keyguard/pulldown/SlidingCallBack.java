/*
 * Sliding listener for pull-down promotion. Each offset callback records the latest offset and
 * whether it reached the controller's minimum swipe distance, and each state change combines that
 * flag with the state to decide success. On success in state 1, an ad triggers the current
 * overlay's click and other content opens the bean's page. As a click listener it simulates a
 * screen-centre tap and reports the ad, then detaches itself.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.common.utils.ScreenInfo;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.utils.NLog;

/*****************************
 * 下拉推广offset回调
 ******************************/
public class SlidingCallBack extends TranslateNoticeCallBack implements View.OnClickListener {
    /**
     * Set by the last onSlidingOffset and read in onSlidingStateChange, so the decision uses the
     * final offset.
     */
    private boolean isSwipeDown = false;
    private float mDelta;
    private ScreenImg bean;
    private boolean isAd = false;
    private ScreenInfo device;

    public SlidingCallBack(KeyguardMagazineController controller, boolean isAd, ScreenImg bean) {
        super(controller);
        this.bean = bean;
        this.isAd = isAd;
        // Null when there is no controller; simulateTouch then uses fixed coordinates instead.
        device = controller != null ? new ScreenInfo(controller.mContext) : null;
    }

    @Override
    public void onSlidingOffset(View slidingView, float offset) {
        super.onSlidingOffset(slidingView, offset);
        mDelta = offset;
        // The threshold is inclusive: with a minimum of 100, an offset of 100 counts as down and
        // 99.9 does not.
        isSwipeDown = offset >= mController.getSwipeMinDistance();
    }

    @Override
    public void onSlidingStateChange(View slidingView, int state) {
        super.onSlidingStateChange(slidingView, state);

        // State 2 sets the swipe tip count to 3.
        if (state == 2 && mController.mContext != null) {
            mController.setSwipeTipCount(3);
        }

        boolean isSwipeSuccess;
        // Success needs state 1 together with a qualifying last offset; every other combination is
        // treated as a failure.
        if (state == 1 && isSwipeDown) {
            isSwipeSuccess = true;
        } else {
            isSwipeSuccess = false;
        }

        if (state == 1) {
            NLog.d("SWIPE_AD", "onSlidingStateChange state = 1 ,but it is %b down,delta = %f,mindis = %f",
                    isSwipeSuccess, mDelta, mController.getSwipeMinDistance());
        }

        // The report is sent before the success branch, so failures are recorded too; the helper
        // drops state 2.
        SwipeViewHelper.reportPullDownUsers(this.mController, isSwipeSuccess, isAd, state, mDelta);

        if (!isSwipeSuccess) {
            return;
        }
        NLog.d("SWIPE_AD", "onSlidingStateChange isAd = %b", isAd);
        //对于广告直接走widget的点击事件
        if (isAd) {
            ViewGroup ovlWidgets = mController.getCurrentOverlayView();
            if (ovlWidgets == null) {
                return;
            }
            ovlWidgets.performClick();
        } else {
            //走包的图片跳转
            if (bean == null) {
                NLog.d("SWIPE_AD", "onSlidingStateChange bean is error!");
                return;
            }
            mController.launchWebViewActivity(bean, -1, true);
            // The base class already scheduled a hide in state 1; this call schedules a second one
            // after the launch.
            delayGone(slidingView);
        }
    }

    @Override
    public void onClick(View v) {
        NLog.d("SWIPE_AD", "onClick ");
        simulateTouch(v);
        if (mController != null) {
            mController.reportAd(true);
        }
        // Detaching the listener means the simulated tap and the report happen once per listener
        // assignment.
        v.setOnClickListener(null);
    }

    private void simulateTouch(View v) {
        long downTime = SystemClock.uptimeMillis();
        // Both events share these times, 100 ms after the down time, so the down and the up form
        // one quick tap.
        long eventTime = SystemClock.uptimeMillis() + 100;

        float x = device == null ? 500.0f : device.getScreenWidth() / 2;
        float y = device == null ? 800.0f : device.getScreenHeight() / 2;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
        v.dispatchTouchEvent(motionEvent);
        // Each obtained event is recycled after dispatch so it goes back to the pool.
        motionEvent.recycle();

        MotionEvent motionEvent2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(motionEvent2);
        motionEvent2.recycle();
    }

    @Override
    public void onSlidingChangePointer(View slidingView, int num) {
    }
}
