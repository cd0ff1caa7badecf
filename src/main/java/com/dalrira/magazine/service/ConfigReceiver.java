/*
 * Turns two broadcast actions into config-center requests: the push-notification action asks for
 * the pull list, and the test action asks either for every table or for one named API. Any
 * exception is caught and logged, so a malformed intent cannot crash the receiver.
 */
package com.dalrira.magazine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class ConfigReceiver extends BroadcastReceiver {
    private static final String TAG = "ConfigReceiver";
    private static final String ACTION_PUSH_RECEIVER = "com.dalrira.intent.action.PUSH_NOTIFICATION.magazine";
    private static final String ACTION_TEST_CONFIG = "com.dalrira.magazine.action.TEST_CONFIG";
    private static final String EXTRA_API = "api";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            Log.v(TAG, "onReceive action: " + action);
            if (ACTION_PUSH_RECEIVER.equals(action)) {
                ConfigCenter.getInstance(context).requestPullList();
            } else if (ACTION_TEST_CONFIG.equals(action)) {
                final String pullApi = intent.getStringExtra(EXTRA_API);
                // A missing or empty "api" extra falls back to requesting all tables; a non-empty
                // value is passed on unchanged as the single API to pull.
                if (TextUtils.isEmpty(pullApi)) {
                    ConfigCenter.getInstance(context).requestAllTable();
                } else {
                    ConfigCenter.getInstance(context).requestConfigCenter(pullApi);
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
}
