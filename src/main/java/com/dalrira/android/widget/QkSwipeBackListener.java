/*
 * Callbacks for swipe-back progress, edge touch, closing, and an orientation query.
 */
package com.dalrira.android.widget;

/**
 *
 * @hide
 */
public interface QkSwipeBackListener {
    public void onScroll(float state, int edgeFlag);

    public int getOrientation();

    public void onEdgeTouch();

    public void onScrollToClose();
}
