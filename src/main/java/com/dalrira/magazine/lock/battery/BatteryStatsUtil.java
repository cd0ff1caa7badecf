/*
 * Reads charge level and plug state from battery-change intents and keeps one shared connected
 * flag. Three methods write that flag: setPowerConnected, the Context form of isPowerConnected
 * (true for AC, USB or wireless) and isCharging (true for charging or full). The no-argument
 * isPowerConnected returns whatever the last of these wrote.
 */
package com.dalrira.magazine.lock.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatsUtil {

    private static boolean isConnected;

    private BatteryStatsUtil() {

    }

    public static int getPercentage(Intent intent) {
        // Integer math truncates, so level 45 on scale 100 gives 45, and level 7 on scale 8 gives
        // 700 / 8 = 87.
        return getLevel(intent) * 100 / getScale(intent);
    }

    public static void setPowerConnected(boolean connected) {
        isConnected = connected;
    }

    public static boolean isPowerConnected() {
        return isConnected;
    }

    public static boolean isPowerConnected(Context context) {
        // A null receiver returns the current sticky battery intent without registering anything.
        // If that intent is null, plugged stays 0 and the result is false.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        int plugged = 0;
        if (batteryStatus != null) {
            plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        isConnected = plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        return isConnected;
    }

    public static boolean isCharging(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        isConnected = status == BatteryManager.BATTERY_STATUS_FULL
                || status == BatteryManager.BATTERY_STATUS_CHARGING;
        return isConnected;
    }

    public static float getLevelAccurate(Intent intent) {
        // Returns a fraction, not a percent: level 45 on scale 100 gives 0.45.
        return ((float) getLevel(intent) / getScale(intent));
    }

    private static int getLevel(Intent intent) {
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    private static int getScale(Intent intent) {
        return intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

}
