/*
 * A ScaleSupport that accepts sizes whose aspect ratio lies within 0.10 of the requested ratio,
 * using keys ordered by width, sign and height.
 */
package com.dalrira.magazine.ad.picker;

import java.math.BigDecimal;


public class LimitScaleSupport extends ScaleSupport<LimitBean, LimitComparator> {

	private final float LIMIT_FACTOR = 0.10f;

	@Override
	protected LimitBean distKey(int reqWidth, int height) {
		return new LimitBean(reqWidth, height);
	}

	@Override
	protected LimitComparator comparator() {
		return new LimitComparator();
	}

	@Override
    protected boolean condition(float reqRatio, float sizeRatio) {
        // Subtracting the decimal string forms gives 1.6 minus 1.5 as exactly 0.1, which then
        // passes the check.
        BigDecimal reqB = new BigDecimal(Float.toString(reqRatio));
        BigDecimal sizeB = new BigDecimal(Float.toString(sizeRatio));
        return Float.compare(Math.abs(reqB.subtract(sizeB).floatValue()), LIMIT_FACTOR) <= 0;

    }
}
