/*
 * Maps the fraction to a bounce that rises to end by 0.55, holds until 0.65, then falls back; with
 * start 0 and end 100 it gives 75 at 0.825 and 0 at 1.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.animation.TypeEvaluator;

public class ValueEvaluator implements TypeEvaluator {

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {

		float start = (Float) startValue;
		float end = (Float) endValue;
		float result = start;
		if (fraction < 0.55f) {
			result = (float) (result + Math.pow(fraction, 2.0 / 3)
					* (end - start) / Math.pow(0.55, 2.0 / 3));
		} else if (fraction < 0.65f) {
			result = end;
		} else if (fraction >= 0.65f) {
			result = (float) (end - (Math.pow(fraction - 0.65f, 2f)
					* (end - start) / Math.pow(0.35, 2f)));
		}
		return result;
	}
}
