/*
 * Stand-in for the auto-start control library's exception (com.dalrira.lib.autostartctrl), which
 * ships with the phone and no registry serves.
 */
package com.dalrira.lib.autostartctrl;

public class AutoStartCtrlException extends Exception {
    public AutoStartCtrlException(String message) {
        super(message);
    }
}
