/*
 * Orders LimitBean keys by absolute width difference, then by width sign, then by smaller absolute
 * height difference. A null argument throws NullPointerException when its fields are read.
 */
package com.dalrira.magazine.ad.picker;

import java.util.Comparator;

public class LimitComparator implements Comparator<LimitBean> {
	private static final String TAG = "Nearest";

	@Override
	public int compare(LimitBean o1, LimitBean o2) {
		int i = Math.abs(o1.mWidthDist);
		int i1 = Math.abs(o2.mWidthDist);
		int j = Math.abs(o1.mHeightDist);
		int j1 = Math.abs(o2.mHeightDist);
		int nearest = 0;
		if (i < i1) {
			nearest = -1;
		} else if (i > i1) {
			nearest = 1;
		} else {
			if (o1.mSymbol > o2.mSymbol) {
				nearest = 1;
			} else if (o1.mSymbol < o2.mSymbol) {
				nearest = -1;
			} else {
				nearest = j >= j1 ? (j > j1 ? 1 : 0) : -1;
			}
		}
		return nearest;
	}
}
