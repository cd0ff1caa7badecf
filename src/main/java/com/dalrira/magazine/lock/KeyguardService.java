package com.dalrira.magazine.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalrira.magazine.lock.battery.BatteryStatsUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

/**
 * Runs the in-app lock screen: while it runs, each screen-off brings up MagazineKeyguardActivity.
 * handleState decides between it and the keyguard plug-in; it runs only while the activity policy
 * allows the in-app lock screen (not on Oreo and later, abroad, MUI, a third-party lock screen, or
 * once the plug-in has loaded and disabled the activity).
 */
public class KeyguardService extends Service {
    private static final String TAG = "KeyguardService";
    /**
     * MagazineKeyguardActivity shows the picture on resume for this status.
     */
    private static final int SHOW_STATUS_PICTURE = 2;

    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                return;
            }
            if (isActivityModeEnabled(context)) {
                MagazineKeyguardHelper.startKeyguardActivity(context, SHOW_STATUS_PICTURE);
            } else {
                NLog.d(TAG, "screen off: in-app lock screen no longer enabled");
                stopSelf();
            }
        }
    };

    /**
     * Called at start, boot and charger changes: refreshes the charging flag and starts or stops
     * the in-app lock screen.
     */
    public static void handleState(Context context) {
        BatteryStatsUtil.isPowerConnected(context);
        boolean enabled = isActivityModeEnabled(context);
        Intent intent = new Intent(context, KeyguardService.class);
        try {
            if (enabled) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
        } catch (RuntimeException e) {
            NLog.w(TAG, "handleState", e);
        }
    }

    private static boolean isActivityModeEnabled(Context context) {
        MagazineKeyguardHelper.AcPolicy policy = MagazineKeyguardHelper.getAcPolicy(context);
        boolean magazineOn = Utils.isMagazineOn(context);
        NLog.d(TAG, "policy:%s magazine on:%b", policy.getMessage(), magazineOn);
        return policy.isEnabled() && magazineOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
