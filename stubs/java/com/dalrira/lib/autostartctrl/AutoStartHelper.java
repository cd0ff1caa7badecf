/*
 * Stand-in for the auto-start control library (com.dalrira.lib.autostartctrl.AutoStartHelper),
 * which talks to the phone's auto-start manager and no registry serves. It keeps the status set for
 * each package in memory and answers with the status it now holds.
 */
package com.dalrira.lib.autostartctrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AutoStartHelper {
    private static final String TAG = "AutoStartHelper";

    private static final Map<String, Boolean> sStatus = new HashMap<String, Boolean>();
    private static volatile boolean sDebuggable;

    public static void debuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static boolean setPkgStatus(Context context, String packageName, boolean allowed)
            throws AutoStartCtrlException {
        if (context == null || TextUtils.isEmpty(packageName)) {
            throw new AutoStartCtrlException("no context or package");
        }
        synchronized (sStatus) {
            sStatus.put(packageName, allowed);
            boolean stored = sStatus.get(packageName);
            if (sDebuggable) {
                Log.d(TAG, "setPkgStatus " + packageName + " = " + stored);
            }
            return stored;
        }
    }
}
