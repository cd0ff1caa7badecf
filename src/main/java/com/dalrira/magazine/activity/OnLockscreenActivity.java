/*
 * Keeps an activity visible over the lock screen and closes it when the screen turns off, the user
 * unlocks, or the home key is pressed. onCreate sets the show-when-locked window flag and
 * registers two receivers. One finishes on any screen-off or user-present broadcast. The other
 * finishes only on a close-system-dialogs broadcast whose reason is the home key. onDestroy
 * unregisters both, so each onCreate must be paired with its onDestroy.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalrira.magazine.utils.Log;

/**
 * 此Activity在锁屏时直接finish
 */
public class OnLockscreenActivity extends Activity {
    private static final String TAG = "OnLockscreenActivity";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive: " + intent);
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Other close-dialog reasons, and broadcasts that carry no reason extra, leave the
                // activity open.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        finish();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "ShutdownReceiver onReceive: " + intent);
            finish();
        }
    };

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = this.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(params);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The same receiver is registered twice with separate filters; the single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(mShutdownReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(mShutdownReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mShutdownReceiver);
        unregisterReceiver(mBroadcastReceiver);
    }

    protected void finishWhenLocked() {
        // The no-argument form passes true, and both forms end in an immediate finish().
        finishWhenLocked(true);
    }

    protected void finishWhenLocked(boolean delay) {
        finish();
    }
}
