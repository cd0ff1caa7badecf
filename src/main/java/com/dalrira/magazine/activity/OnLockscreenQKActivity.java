package com.dalrira.magazine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.utils.NLog;

/**
 * A QKActivity that shows over the lock screen and closes with it, through
 * OnLockscreenActivityHelper. A subclass whose isShowOnLocked() answers false is an ordinary
 * QKActivity. An incoming call reaches onCallStateRinging().
 */
public class OnLockscreenQKActivity extends QKActivity {
    private static final String TAG = "OnLockscreenQKActivity";

    private OnLockscreenActivityHelper mLockscreenHelper;
    private boolean mShowOnLocked;

    private final BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                onCallStateRinging();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockscreenHelper = new OnLockscreenActivityHelper(this);
        mShowOnLocked = isShowOnLocked();
        if (mShowOnLocked) {
            mLockscreenHelper.onActivityCreate();
        }
        registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPhoneStateReceiver);
        // Only what onCreate registered is unregistered.
        if (mShowOnLocked) {
            mLockscreenHelper.onActivityDestroy();
        }
        super.onDestroy();
    }

    protected boolean isShowOnLocked() {
        return true;
    }

    protected void finishWhenLocked() {
        finishWhenLocked(true);
    }

    protected void finishWhenLocked(boolean delay) {
        mLockscreenHelper.finishWhenLocked(delay);
    }

    protected void onCallStateRinging() {
        NLog.d(TAG, "onCallStateRinging");
    }
}
