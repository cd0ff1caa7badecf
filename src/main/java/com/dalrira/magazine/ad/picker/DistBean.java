/*
 * A sort key made from a signed width difference and its sign, which is 1, 0 or -1; for example,
 * -40 gives mSymbol -1.
 */
package com.dalrira.magazine.ad.picker;

public class DistBean {
    public int mWidthDist;
    public int mSymbol;

    public DistBean(int widthDist) {
        this.mWidthDist = widthDist;
        mSymbol = widthDist > 0 ? 1 : (widthDist == 0 ? 0 : -1);
    }

    @Override
    public String toString() {
        return "DistBean{" +
                "mWidthDist=" + mWidthDist +
                ", mSymbol=" + mSymbol +
                '}';
    }
}
