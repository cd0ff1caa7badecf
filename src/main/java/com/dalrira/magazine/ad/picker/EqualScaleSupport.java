/*
 * A ScaleSupport that accepts only sizes whose aspect ratio exactly equals the requested one as a
 * float, keyed by width difference alone.
 */
package com.dalrira.magazine.ad.picker;

public class EqualScaleSupport extends ScaleSupport<DistBean, EqualScaleComparator> {

    @Override
    protected DistBean distKey(int reqWidth, int height) {
        return new DistBean(reqWidth);
    }

    @Override
    protected EqualScaleComparator comparator() {
        return new EqualScaleComparator();
    }

    @Override
    protected boolean condition(float reqRatio, float sizeRatio) {
        return Float.compare(reqRatio,sizeRatio) == 0;
    }
}
