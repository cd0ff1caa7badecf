/*
 * Keeps a periodic upgrade-config check running: polling asks UpgradeManager for the config on a
 * thread-pool thread when the network is up, then always schedules itself again on one static
 * Timer for four hours later. resetTimerTask cancels any pending task first, so only one poll
 * stays queued, and calling polling from outside restarts the four-hour countdown.
 */
package com.dalrira.magazine.upgrade;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalrira.magazine.download.Utilities;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.util.Timer;
import java.util.TimerTask;

class RequestPollingHelper {
    private static final String TAG = "Upgrade_RequestPolling";

    /**
     * One Timer for the whole process, running all polls on its single thread; its monitor also
     * guards mTimerTask.
     */
    private static final Timer mTimer = new Timer();
    private static TimerTask mTimerTask;

    private static void requestUpgrade(@NonNull final Context context) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                UpgradeManager.getInstance().requestUpgradeConfigNoThrow(context);
            }
        });
    }

    /**
     * Reset timer.
     *
     * @param context The context
     */
    private static void resetTimerTask(@NonNull final Context context) {
        try {
            synchronized (mTimer) {
                if (mTimerTask != null) {
                    // cancel returns false when the task already ran or was cancelled; either way
                    // a new task replaces it.
                    boolean result = mTimerTask.cancel();
                    NLog.d(TAG, "resetTimerTask " + result);
                }

                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        polling(context);
                    }
                };

                /*
                 *  4小时 = 4*3600*1000 = 14400000
                 */
                mTimer.schedule(mTimerTask, 14400000);
            }
        } catch (Exception e) {
            NLog.w(TAG, "resetTimerTask", e);
        }
    }

    /**
     * Http request polling.
     *
     * @param context The context
     */
    public static void polling(@NonNull final Context context) {
        NLog.d(TAG, "polling ");
        // Without a network the request is skipped, but the next poll is still scheduled below.
        if (Utilities.isNetworkAvailable(context)) {
            requestUpgrade(context);
        } else {
            NLog.d(TAG, "polling network disable  ");
        }

        // Rescheduling on every call is what keeps the chain going, since each TimerTask calls
        // polling again.
        resetTimerTask(context);
    }
}
