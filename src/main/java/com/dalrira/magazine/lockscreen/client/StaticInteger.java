package com.dalrira.magazine.lockscreen.client;

/**
 * A mutable int shared between a LockscreenClient and its owner.
 */
public class StaticInteger {
    private int mValue;

    public StaticInteger(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    public void set(int value) {
        mValue = value;
    }
}
