/*
 * A DistBean that also carries a signed height difference, which LimitComparator uses as the last
 * tie-breaker.
 */
package com.dalrira.magazine.ad.picker;

public class LimitBean extends DistBean {
	public int mHeightDist;

	public LimitBean(int reqWidth, int reqHeight) {
		super(reqWidth);
		this.mHeightDist = reqHeight;
	}

	@Override
	public String toString() {
		return "DistBean{" +
				"mWidthDist=" + mWidthDist +
				", mSymbol=" + mSymbol +
				", mHeightDist=" + mHeightDist +
				'}';
	}
}
