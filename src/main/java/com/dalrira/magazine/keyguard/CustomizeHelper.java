/*
 * Decides whether swipe hint tips are disabled. It combines a customization flag read through
 * Utils with an optional stored integer preference that can override it.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.Utils;

/**
 * todo:uniform original logic
 */
public class CustomizeHelper {

    /**
     * The result equals the custom preference flag.
     */
    public static boolean isSwipeTipDisable(Context context) {
        boolean disableSwipeTip = Utils.getInstance(context).isCustomPrefrence("pref_disable_swipe_tip");

        if(!disableSwipeTip){
            return false;
        }
        return true;
    }

    public static boolean isPagerSwipeTipDisable(Context context) {
        boolean disablePagerSwipeTip  = Utils.getInstance(context).isCustomPrefrence("pref_disable_pager_swipe_tip");
        // A stored "guide_swipe_switch" overrides the custom flag: 0 forces the tip disabled, and
        // 1 forces it enabled. -1, the default when the key is absent, and any other value fall
        // back to the custom flag.
        if(Prefs.getInt(context, "guide_swipe_switch", -1) == -1) {
            return disablePagerSwipeTip;
        }else if(Prefs.getInt(context,"guide_swipe_switch", -1) == 0){
            disablePagerSwipeTip = true;
            return disablePagerSwipeTip;
        }else if(Prefs.getInt(context,"guide_swipe_switch", -1) == 1){
            disablePagerSwipeTip = false;
            return disablePagerSwipeTip;
        }

        return disablePagerSwipeTip;
    }
}
