package com.dalrira.magazine.keyguard.tools;

import android.content.Context;

import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;

/**
 * Caches the cloud tool_menu_switch. updateToolMenuState() (on the switch's change broadcast) and
 * release() drop the cache, so the next isEnable reads the switch again.
 */
public class ToolMenuHelper {
    private static Boolean sEnable;

    public static synchronized boolean isEnable(Context context) {
        if (sEnable == null) {
            sEnable = SwitchConfigHelper.isShowToolMenu(context);
        }
        return sEnable;
    }

    public static synchronized void updateToolMenuState() {
        sEnable = null;
    }

    public static synchronized void release() {
        sEnable = null;
    }
}
