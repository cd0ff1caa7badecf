/*
 * Adapts Animator lifecycle callbacks to an IAnimProgress: start and end are passed on as
 * swipeStart and swipeEnd with the animator, while cancel and repeat do nothing.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.animation.Animator;

public class AnimListener implements Animator.AnimatorListener {
    private IAnimProgress callBack;

    public AnimListener(IAnimProgress callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        callBack.swipeStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callBack.swipeEnd(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
