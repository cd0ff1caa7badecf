/*
 * Shares one system battery-change registration among any number of listeners through a single
 * instance. The first registerReceiver call registers the inner receiver on the application
 * context. Each later call only adds a listener. A listener added after a broadcast has arrived is
 * called at once with the cached last intent. Each broadcast goes to every listener under the
 * list's lock and is then cached. When unregisterReceiver removes the final listener, the system
 * registration and the cached intent are dropped, so every register call must be paired with an
 * unregister.
 */
package com.dalrira.magazine.lock.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoReceiver {
    private final static BatteryInfoReceiver S_INSTANCE = new BatteryInfoReceiver();
    private final List<BatteryInfoListener> mListenerList = new ArrayList<>();
    private boolean mRegistered;
    private Intent mLastIntent;

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                synchronized (mListenerList) {
                    for (BatteryInfoListener listener : mListenerList) {
                        listener.onBatteryInfoChanged(intent);
                    }
                }
                // The intent is cached only after the listeners have been called, so a listener
                // registered later is handed the most recent battery state.
                mLastIntent = intent;
            }
        }
    };

    private BatteryInfoReceiver() {
    }

    public static BatteryInfoReceiver getInstance() {
        return S_INSTANCE;
    }

    public void registerReceiver(Context context, BatteryInfoListener listener) {
        synchronized (mListenerList) {
            if (!mRegistered) {
                mRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Both register and unregister go through the application context, so they act on
                // the same receiver registration whichever context the caller passes.
                context.getApplicationContext().registerReceiver(mBatteryInfoReceiver, filter);
            }
            mListenerList.add(listener);
            if (mLastIntent != null) {
                listener.onBatteryInfoChanged(mLastIntent);
            }
        }
    }

    public void unregisterReceiver(Context context, BatteryInfoListener listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
            // Only the removal that leaves the list empty undoes the system registration and
            // forgets the cached intent.
            if (mRegistered && mListenerList.size() == 0) {
                mRegistered = false;
                mLastIntent = null;
                context.getApplicationContext().unregisterReceiver(mBatteryInfoReceiver);
            }
        }
    }

    public interface BatteryInfoListener {
        void onBatteryInfoChanged(Intent intent);
    }
}
