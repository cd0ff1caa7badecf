/*
 * Builds and starts a float animation whose frame values come from ValueEvaluator and reach an
 * onValueChange through AnimTransformListener.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    private AnimatorUtils() {

    }

    /**
     * 回弹动画：从start到end，使用ValueEvaluator计算取值
     */
    public static ValueAnimator rebound(float start, float end, long duration, onValueChange value) {
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.setInterpolator(new LinearInterpolator());
        // This evaluator comes back to start at fraction 1, so the value ends at start, not at
        // end.
        anim.setEvaluator(new ValueEvaluator());
        anim.addUpdateListener(new AnimTransformListener(value));
        anim.setDuration(duration);
        anim.start();
        return anim;
    }
}
