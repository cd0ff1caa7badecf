/*
 * Base sliding listener that moves the keyguard notifications with the pull-down. Each offset
 * translates them and asks to show the background while the offset is positive. State 1 translates
 * them back to 0 and hides the background 200 ms later. Subclasses extend these callbacks and
 * reuse the protected helpers.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.view.View;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.KeyguardRootView;
import com.dalrira.magazine.utils.NLog;

/*****************************
 * 通知栏滑动offset回调（所有下拉事件offset和state回调）
 ******************************/
public class TranslateNoticeCallBack implements SlidingLayout.SlidingListener {

    private static final String TAG = "TranslateNoticeCallBack";
    protected KeyguardRootView mRootView;
    protected KeyguardMagazineController mController;

    public TranslateNoticeCallBack(KeyguardMagazineController controller) {
        mController = controller;
        // The root view is captured once here; a null controller leaves both fields null, and the
        // callbacks then return early.
        mRootView = controller != null ? controller.mKeyguardRootView : null;
    }

    @Override
    public void onSlidingOffset(View slidingView, float offset) {
        if (mController == null) {
            NLog.w(TAG, "onSlidingOffset Controller is error!");
            return;
        }

        // A positive offset asks for the background, and zero or a negative offset asks to hide
        // it; the helper overrides the hide while the distance is non-zero.
        setBGViewVisiable(slidingView, offset > 0 ? true : false);

        translate(offset);
    }


    @Override
    public void onSlidingStateChange(View slidingView, int state) {
        if (mController == null) {
            NLog.w(TAG, "onSlidingStateChange Controller is error!");
            return;
        }

        if (state == 1) {
            reset();
            // The translation resets at once, while the background hide is deferred.
            delayGone(slidingView);
        }
    }

    @Override
    public void onSlidingChangePointer(View slidingView, int num) {
    }

    protected void reset() {
        translate(0);
    }

    /**
     * 延迟隐藏透明背景
     *
     * @param slidingView
     */
    protected void delayGone(final View slidingView) {
        if (slidingView == null) {
            return;
        }
        // Delay in milliseconds before the background is hidden.
        long delay = 200;

        slidingView.postDelayed(new TemplateRunnable<View>(slidingView) {
            @Override
            protected void doRun(View view) {
                setBGViewVisiable(view, false);
            }
        }, delay);
    }

    /**
     * 下拉通知下拉上移
     * @param offset
     */
    protected void translate(float offset) {
        // Without a root view, the translation is skipped without any log.
        if (mRootView != null) {
            mRootView.translateNotifications(offset);
        }

    }

    /**
     * 更新BGView显示情况
     *
     * @param slidingView//Layout
     * @param visiable
     */
    protected void setBGViewVisiable(View slidingView, boolean visiable) {
        // A view that is not a SlidingLayout yields null, and the helper then does nothing.
        SlidingLayout sl = SwipeViewHelper.findSlidingLayout(slidingView);
        SwipeViewHelper.setBGViewVisiable(sl, visiable);
    }
}
