/*
 * Orders DistBean keys by absolute width difference, smaller first. On a tie, a negative sign
 * comes before zero and zero before positive, so -40 sorts ahead of 40.
 */
package com.dalrira.magazine.ad.picker;

import java.util.Comparator;

public class EqualScaleComparator implements Comparator<DistBean> {

    public EqualScaleComparator() {
    }

    @Override
    public int compare(DistBean o1, DistBean o2) {
        if (o1 == null || o2 == null){
            return 1;
        }

        int i = Math.abs(o1.mWidthDist);
        int i1 = Math.abs(o2.mWidthDist);

        if (i > i1) {
            return 1;
        } else if (i < i1) {
            return -1;
        }

        if (o1.mSymbol > o2.mSymbol) {
            return 1;
        } else if (o1.mSymbol < o2.mSymbol) {
            return -1;
        }
        return 0;
    }
}
