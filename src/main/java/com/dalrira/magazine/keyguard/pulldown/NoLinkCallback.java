/*
 * Sliding listener for content without a link. It keeps the base class's notification translation
 * and background handling, and on each state change other than 2 it also reports a failed no-link
 * pull-down.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.view.View;

import com.dalrira.magazine.keyguard.KeyguardMagazineController;

public class NoLinkCallback extends TranslateNoticeCallBack {

    private boolean isAd;

    public NoLinkCallback(KeyguardMagazineController controller, boolean isAd) {
        super(controller);
        this.isAd = isAd;
    }

    @Override
    public void onSlidingOffset(View slidingView, float offset) {
        super.onSlidingOffset(slidingView, offset);
    }

    @Override
    public void onSlidingStateChange(View slidingView, int state) {
        super.onSlidingStateChange(slidingView, state);
        // The report runs after the base call, so in state 1 the reset and the delayed hide are
        // already scheduled when it is sent.
        SwipeViewHelper.reportNoLink(mController, isAd, state);

    }

    @Override
    public void onSlidingChangePointer(View slidingView, int num) {
        super.onSlidingChangePointer(slidingView, num);
    }
}
