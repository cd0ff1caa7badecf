/*
 * Turns the magazine lockscreen on or off by broadcasting one action with a boolean "on" extra,
 * and decides at startup whether to turn it on. initMgzLockscreenIfNeed is the entry point: for
 * scene 0 or 1 it calls setMgzLockscreen, which sends an off broadcast and then an on broadcast,
 * and stores the time. Any other scene only reports an event. isLockscreenServiceExist checks that
 * the lockscreen service class can be loaded from the package's own code.
 */
package com.dalrira.magazine.service;

import android.content.Context;
import android.content.Intent;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.mui.MuiHelper;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

public class MagazineLockscreenKeeperOreo {

    /**
     * One action carries both states, so receivers must read the "on" extra to tell setting from
     * resetting.
     */
    private static final String ACTION_MGZ_LOCKSCREEN_CHANGED = "mgz_set_magazine_lockscreen";
    private static final String TAG = "MagazineLockscreenKeeperOreo";

    /**
     * 锁屏服务是否独立于主题而存在, android O系统以上和mui手机独立于主题
     */
    public static boolean notDependentOnTheme(Context context) {
        return DeviceUtil.hasOreoApi() || MuiHelper.isMui(context);
    }

    /**
     * 重置系统默认锁屏
     * @param context
     */
    public static void resetDefaultLockscreen(Context context) {
        // Receivers that read "on" as false take this as a request to restore the system default
        // lockscreen.
        Intent intent = new Intent(ACTION_MGZ_LOCKSCREEN_CHANGED);
        intent.putExtra("on", false);
        context.sendBroadcast(intent);
    }

    /**
     * 设置杂志锁屏
     * @param context
     */
    public static void setMgzLockscreen(Context context) {
        NLog.d(TAG, "setMgzLockscreen");
        //先重置系统默认锁屏
        resetDefaultLockscreen(context);
        // The reset broadcast is always sent just before this one, so an enable is always preceded
        // by a disable.
        Intent intent = new Intent(ACTION_MGZ_LOCKSCREEN_CHANGED);
        intent.putExtra("on", true);
        context.sendBroadcast(intent);
    }

    /**
     * 当前场景为0或1时设置杂志锁屏并记录时间，否则上报第三方场景事件
     * @param context
     */
    public static void initMgzLockscreenIfNeed(Context context) {
        // The scene id is cast to int, so only scene ids that fit in an int compare correctly
        // against 0 and 1.
        int sceneId = (int) Utils.getCurrentSceneId(context);
        NLog.d(TAG, "initMgzLockscreenIfNeed sceneId:" + sceneId);
        if (sceneId == 0 || sceneId == 1) {
            // The loaded flag counts only when it is exactly 1. It changes only the log and
            // report, not whether the lockscreen is set.
            boolean hasLoadMagazine = new DPreference(context, "com.dalrira.magazine_preferences").getPrefInt("magazine_lockscreen_loaded", 0) == 1;
            if (hasLoadMagazine) {
                NLog.d(TAG, "initMgzLockscreenIfNeed has loaded");
                ReportUtils.getInstance(context).onEvent("init_magazine_lockscreen_loaded");
            }
            setMgzLockscreen(context);
            // Stored in milliseconds since the epoch, and only when the lockscreen was set.
            Prefs.putLong(context, "init_mgz_ls_time", System.currentTimeMillis());
        } else {
            ReportUtils.getInstance(context).onEvent("init_magazine_lockscreen_third");
        }
    }

    public static boolean isLockscreenServiceExist(Context context) {
        Class clazz = null;
        try {
            // A missing package makes createPackageContext throw, and a missing class makes
            // loadClass throw. Both land in the catch, leave clazz null and return false.
            Context ctx = context.createPackageContext("com.dalrira.magazine",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (ctx != null) {
                clazz = ctx.getClassLoader().loadClass("com.dalrira.magazine.keyguard.MagazineLockscreenService");
            }
        } catch (Exception e) {
            Log.w(TAG, "isQikuLockscreenServiceExist e " + e);
        }
        return clazz != null;
    }
}
