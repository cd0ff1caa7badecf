/*
 * A single callback that receives a boolean swipe-out state, isEnter.
 */
package com.dalrira.android.widget;

/**
 *
 *  {@hide}
 */
public interface QkSwipeOutListener {
    void onSwipeOutEnter(boolean isEnter);
}
