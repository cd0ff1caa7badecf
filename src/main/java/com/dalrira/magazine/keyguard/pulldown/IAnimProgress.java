/*
 * Callbacks that receive the Animator when a swipe starts and ends.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.animation.Animator;

public interface IAnimProgress {
    void swipeStart(Animator animation);

    void swipeEnd(Animator animation);
}
