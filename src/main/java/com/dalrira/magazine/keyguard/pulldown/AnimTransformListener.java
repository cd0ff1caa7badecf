/*
 * Passes each frame's animated value from a ValueAnimator to an onValueChange's valueof without
 * conversion, so the receiver must cast it to the animator's value type.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.animation.ValueAnimator;

public class AnimTransformListener implements ValueAnimator.AnimatorUpdateListener {

    private onValueChange callback;

    public AnimTransformListener(onValueChange callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        callback.valueof(animatedValue);
    }
}
