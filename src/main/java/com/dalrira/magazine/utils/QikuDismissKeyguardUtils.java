/*
 * Starts an activity past the lock screen by broadcasting the target intent wrapped inside another
 * intent, for a system UI receiver to launch. The action name and the extra key depend on the
 * platform level.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.content.Intent;

public class QikuDismissKeyguardUtils {
    private static final String TAG = "QikuDismissKeyguardUtils";

    private static final String ACTION_START_ACTIVITY_DISMISSING_KEYGUARD_M = "com.android.systemui.START_ACTIVITY_DISMISSING_KEYGUARD";
    private static final String ACTION_START_ACTIVITY_DISMISSING_KEYGUARD_N = "action.start.activity.dismissing.keyguard";

    /**
     * The Nougat check comes first. Below both checks nothing is sent and the intent is dropped
     * without notice.
     */
    public static void startActivityDismissingKeyguard(Context context, Intent intent) {
        Log.d("QikuDismissKeyguardUtils", "startActivityDismissingKeyguard");
        if (DeviceUtil.hasNougatApi()) {
            startActivityDismissingKeyguardN(context, intent);
        } else if (DeviceUtil.hasMarshmallowApi()) {
            startActivityDismissingKeyguardM(context, intent);
        }
    }

    /**
     * The M receiver expects the target under the "activity_intent" extra.
     */
    private static void startActivityDismissingKeyguardM(Context context, Intent intent) {
        Intent i = new Intent(ACTION_START_ACTIVITY_DISMISSING_KEYGUARD_M);
        i.putExtra("activity_intent", intent);
        context.sendBroadcast(i);
    }

    /**
     * The N receiver expects the target under the "intent" extra.
     */
    private static void startActivityDismissingKeyguardN(Context context, Intent intent) {
        Intent i = new Intent(ACTION_START_ACTIVITY_DISMISSING_KEYGUARD_N);
        i.putExtra("intent", intent);
        context.sendBroadcast(i);
    }

}
