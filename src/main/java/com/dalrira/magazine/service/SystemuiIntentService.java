/*
 * Starts an activity over the keyguard, or dismisses the keyguard, after a delay, using
 * broadcasts. When the magazine lockscreen is loaded or the device runs Oreo or later, the static
 * helpers broadcast directly to it. Otherwise startActivityDismissingKeyguard wraps the activity
 * intent in a system UI action and starts this service with ACTION_SEND_BROADCAST. onHandleIntent
 * then sends that wrapped intent as a user broadcast on the main thread after the delay.
 * ACTION_CLICK_NOTIFY passes a notification ad id to NotificationAdvertManager.
 */
package com.dalrira.magazine.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.notification.NotificationAdvertManager;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

public class SystemuiIntentService extends IntentService {

    private static final String TAG = "SystemuiIntentService";
    public static final String ACTION_SEND_BROADCAST = "com.dalrira.magazine.api.action.SEND_BROADCAST";
    public static final String ACTION_CLICK_NOTIFY = "com.dalrira.magazine.api.action.CLICK_NOTIFY";

    public SystemuiIntentService() {
        super("MagazineService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "onHandleIntent action:" + action);
        if (ACTION_SEND_BROADCAST.equals(action)) {
            try {
                // The extra holds the wrapped system UI intent built in
                // startActivityDismissingKeyguard, not the activity intent itself.
                Intent activityIntent = intent.getParcelableExtra("activity_intent");
                int delayedTime = intent.getIntExtra("delayed_time", 0);
                Log.d(TAG, "activityIntent = " + activityIntent + " delayedTime = " + delayedTime);
                if (activityIntent != null) {
                    // The main looper is used because IntentService stops after onHandleIntent
                    // returns, so its worker thread could not run a delayed task.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "sendBroadcastAsUser ");
                            ContextHelper.sendBroadcastAsUser(SystemuiIntentService.this, activityIntent);
                        }
                    }, delayedTime);
                }
            } catch (Exception ex) {
                Log.d(TAG, "ACTION_SEND_BROADCAST Exception:" + ex);
            }
        } else if (ACTION_CLICK_NOTIFY.equals(action)) {
            int adid = intent.getIntExtra("ad_id", 0);
            Log.d(TAG, "ACTION_CLICK_NOTIFY adid:" + adid);
            // The default of 0 combined with this check means a missing or non-positive ad id is
            // ignored.
            if (adid > 0) {
                NotificationAdvertManager.getInstance(SystemuiIntentService.this)
                        .onThirdAdClick(adid);
            }
        }
    }

    private static void startActivityDismissingKeyguardNew(Context context, Intent intent, int delayedTime) {
        Intent broadcastIntent = new Intent("action.magazine.post_start_activity_dismiss_keyguard");
        broadcastIntent.putExtra("intent", intent);
        broadcastIntent.putExtra("delay", delayedTime);
        context.sendBroadcast(broadcastIntent);
    }

    public static void startActivityDismissingKeyguard(Context context, Intent intent, int delayedTime) {
        // Only a stored value of exactly 1 counts as loaded. A missing key reads as 0, which
        // counts as not loaded.
        boolean hasLoadMagazine = new DPreference(context, "com.dalrira.magazine_preferences").getPrefInt("magazine_lockscreen_loaded", 0) == 1;
        // On Oreo or later the magazine path is always taken, whatever the stored flag says.
        boolean loadFromMagazine = hasLoadMagazine || DeviceUtil.hasOreoApi();
        Log.d(TAG, "startActivityDismissingKeyguard loadFromMagazine:" + loadFromMagazine);
        if (loadFromMagazine) {
            startActivityDismissingKeyguardNew(context, intent, delayedTime);
        } else {
            Intent intentSystemui = null;
            // The action and extra key depend on the SDK version. For example, SDK 23 (M) sends
            // the system UI action with "activity_intent", while SDK 24 sends the other action
            // with "intent".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                intentSystemui = new Intent("com.android.systemui.START_ACTIVITY_DISMISSING_KEYGUARD");
                intentSystemui.putExtra("activity_intent", intent);
            } else {
                intentSystemui = new Intent("action.start.activity.dismissing.keyguard");
                intentSystemui.putExtra("intent", intent);
            }
            Intent intentChange = new Intent(context, SystemuiIntentService.class);
            intentChange.setAction(SystemuiIntentService.ACTION_SEND_BROADCAST);
            intentChange.putExtra("delayed_time", delayedTime);
            intentChange.putExtra("activity_intent", intentSystemui);
            // The broadcast is sent through the service so that it goes out as a user broadcast
            // after the delay.
            context.startService(intentChange);
        }
    }

    public static void dismissingKeyguard(Context context, int delayedTime) {
        boolean hasLoadMagazine = new DPreference(context, "com.dalrira.magazine_preferences").getPrefInt("magazine_lockscreen_loaded", 0) == 1;
        boolean loadFromMagazine = hasLoadMagazine || DeviceUtil.hasOreoApi();
        Log.d(TAG, "dismissingKeyguard loadFromMagazine:" + loadFromMagazine);
        // Unlike startActivityDismissingKeyguard there is no fallback here, so below Oreo without
        // the loaded flag nothing is sent.
        if (loadFromMagazine) {
            Intent intent = new Intent("action.magazine.dismiss_keyguard");
            intent.putExtra("delay", delayedTime);
            context.sendBroadcast(intent);
        }
    }
}
