package com.dalrira.magazine.lockscreen.client;

/**
 * What LockscreenClient reports back from the overlay service, always on the main thread.
 */
public interface IScrollCallback {

    /**
     * 0 is the default page, 1 the widgets overlay fully shown.
     */
    void onOverlayScrollChanged(float progress);

    /**
     * True once the overlay window is attached for this client, false when it is detached or the
     * service is gone.
     */
    void onServiceStateChanged(boolean start);

    /**
     * The overlay asks for the keyguard to be dismissed; the client's onUnlockComplete runs the
     * overlay's pending action afterwards.
     */
    void onStartUnlockAndRun();
}
