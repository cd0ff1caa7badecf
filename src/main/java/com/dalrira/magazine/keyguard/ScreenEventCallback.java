/*
 * Callback for the screen turning on and off.
 */
package com.dalrira.magazine.keyguard;

public interface ScreenEventCallback {
    void onScreenTurnedOn();

    void onScreenTurnedOff();
}
