/*
 * Handles boot and charger plug or unplug broadcasts by asking KeyguardService to refresh the
 * lockscreen state. The work runs later through a Handler, and every other action is ignored.
 */
package com.dalrira.magazine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dalrira.custom.QKBroadcastReceiver;
import com.dalrira.magazine.lock.KeyguardService;
import com.dalrira.magazine.utils.Log;

/**
 * 监听系统广播事件
 */
public class SystemEventReceiver extends QKBroadcastReceiver {

    private static final String TAG = "SystemEventReceiver";
    /**
     * The no-argument Handler binds to the looper of the thread that creates this receiver, so
     * that thread must have a looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onQKReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive intent:" + intent);
        if (intent == null) return;
        // Posting means onQKReceive returns at once, and handleState runs later on the handler's
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                final String action = intent.getAction();
                // A null or empty action stops here, before the switch, which would throw on a
                // null string.
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case Intent.ACTION_BOOT_COMPLETED:
                    case Intent.ACTION_POWER_CONNECTED:
                    case Intent.ACTION_POWER_DISCONNECTED:
                        //开机或充电状态变化时处理锁屏状态
                        KeyguardService.handleState(context);
                        break;
                }
            }
        });
    }
}
