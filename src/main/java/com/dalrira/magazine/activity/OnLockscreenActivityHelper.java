/*
 * Gives any activity the same lock-screen behaviour by delegation: the owning activity calls
 * onActivityCreate from its onCreate and onActivityDestroy from its onDestroy. onActivityCreate
 * adds the show-when-locked flag and registers receivers that finish the activity on screen off,
 * on user present, or on a home-key close-dialogs broadcast. finishWhenLocked adds a delayed path:
 * while the keyguard is showing, it first drops the show-when-locked flag and then finishes
 * through FinishHandler 100 ms later. The activity is held for the helper's whole life and is
 * shared by the receivers and the handler.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

/**
 * 使所属Activity在锁屏时直接finish
 */
public class OnLockscreenActivityHelper {
    private static final String TAG = "OnLockscreenActivityHelper";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private Activity mActivity;
    private Handler mHandler;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive: " + intent);
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // Only the home-key reason finishes the activity; a missing or different
                    // reason is ignored.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        mActivity.finish();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "ShutdownReceiver onReceive: " + intent);
            mActivity.finish();
        }
    };

    public OnLockscreenActivityHelper(Activity activity){
        mActivity = activity;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the helper
        // must be built on a thread that has one, normally the main thread.
        mHandler = new FinishHandler();
    }

    public void onActivityCreate() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mActivity.registerReceiver(mShutdownReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        mActivity.registerReceiver(mShutdownReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mActivity.registerReceiver(mBroadcastReceiver, filter);
    }

    public void onActivityDestroy() {
        // Each unregister removes every filter registered for that receiver, so one call covers
        // both screen registrations; calling this without onActivityCreate first throws
        // IllegalArgumentException.
        mActivity.unregisterReceiver(mShutdownReceiver);
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    protected void finishWhenLocked() {
        finishWhenLocked(true);
    }

    protected void finishWhenLocked(boolean delay) {
        // The delayed path runs only when delay is true and DeviceUtil.hasOreoApi() returns false;
        // every other case finishes at once.
        if (delay && !DeviceUtil.hasOreoApi()) {
            KeyguardManager mKeyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
            boolean showingLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
            Log.d(TAG, "finishWhenLocked showingLocked:" + showingLocked);
            if (showingLocked) {
                // Clearing the flag lets the keyguard cover the window, and the 100 ms message
                // then closes it.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                mHandler.sendEmptyMessageDelayed(FinishHandler.MSG_FINISH_ACTICITY, 100);
            } else {
                mActivity.finish();
            }
        } else {
            mActivity.finish();
        }
    }

    private final class FinishHandler extends Handler {
        private static final int MSG_FINISH_ACTICITY = 1;

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what:" + msg.what);
            if (msg.what == MSG_FINISH_ACTICITY) {
                mActivity.finish();
            }
        }
    }
}
