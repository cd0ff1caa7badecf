/*
 * Periodically refreshes all config tables on a shared Timer, with the period in hours taken from
 * the "sys_interval" column. parse stores a positive interval in Prefs and arms the first poll.
 * Each poll then either requests every table and re-arms for the stored interval, or, when
 * offline, retries after a random 5 to 15 minutes. Both entry points lock the class, which guards
 * the single pending task held in mTimerTask.
 */
package com.dalrira.magazine.network.config.sys;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class SysConfigHelper {
    private static final String TAG = "SysConfigHelper";
    private static final long HOUR = 60 * 60 * 1000;
    private static final long MINUTE = 60 * 1000;

    private static Timer mTimer = new Timer();
    private static TimerTask mTimerTask;

    public static synchronized void parse(Context context, JSONArray valueArray, JSONArray colInfo) {
        if (context == null) return;
        int tableCount = valueArray.length();
        NLog.v(TAG, "parse valueArray.length = " + tableCount);
        try {
            int intervalTimeIndex;
            intervalTimeIndex = ParserUtils.getAttrIndex(colInfo,"sys_interval");
            for (int i = 0; i < tableCount; i++) {
                JSONArray rowArray = (JSONArray) valueArray.get(i);
                if (intervalTimeIndex >= 0) {
                    try {
                        float intervalTime = Float.parseFloat(rowArray.get(intervalTimeIndex).toString());
                        NLog.v(TAG, "intervalTime is " + intervalTime);
                        // Zero, negative or unparsable values change nothing; with several rows,
                        // each positive one re-arms the timer, so the last one wins.
                        if(intervalTime > 0){
                            Prefs.putFloat(context, "sys_interval", intervalTime);
                            intervalTime = Prefs.getFloat(context,"sys_interval",8);
                            resetTimerTask(context);
                            // Example: an interval of 0.5 hours gives 1,800,000 ms until the first
                            // poll.
                            mTimer.schedule(mTimerTask,(int)(intervalTime*HOUR));
                        }
                    } catch (Exception e) {
                        NLog.v(TAG, "intervalTime Exception " + e);
                    }
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }
    }

    /**
     * A TimerTask can be scheduled only once, so the pending one is cancelled and a new one is
     * built before every schedule call.
     */
    private static void resetTimerTask(@NonNull Context context){
        if (mTimerTask!=null){
            NLog.d(TAG,"resetTimerTask " + mTimerTask.cancel());
        }
        setTimerTask(context);
    }

    private static void setTimerTask(@NonNull final Context context){
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                int retryMinutes = getRandom(5,15);
                polling(context,retryMinutes);
            }
        };
    }

    /**
     * Example with (5, 15): nextInt(15) gives 0 to 14, modulo 11 maps that to 0 to 10, and adding
     * 5 yields 5 to 15.
     */
    public static int getRandom(int i, int j) {
        Random random = new Random();
        int result = random.nextInt(j) % (j - i + 1) + i;
        return result;
    }

    /**
     * Each branch schedules a fresh task that calls back into this method, so every run arms the
     * next one.
     */
    public static synchronized void polling(@NonNull Context context,int minutesAfterPolling){
        if (CheckNetwork.checkNetworkStatus(context)){
            ConfigCenter.getInstance(context).requestAllTable();
            float intervalTime = Prefs.getFloat(context,"sys_interval",8);
            resetTimerTask(context);
            mTimer.schedule(mTimerTask,(int)(intervalTime*HOUR));
        }else{
            resetTimerTask(context);
            Log.d(TAG,"request network disable try after " + minutesAfterPolling);
            mTimer.schedule(mTimerTask,minutesAfterPolling * MINUTE);
        }
    }
}
