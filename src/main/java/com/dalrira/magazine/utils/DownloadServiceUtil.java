/*
 * Starts the DownloadService component by explicit intent, tagging it with an integer
 * "down_status". The codes are 0, 7 and 9 to 14, and the zero-code boolean variant adds an
 * "isChanged" extra. Starting uses startService and, if that throws IllegalStateException, retries
 * as a foreground service through reflection. Upload of user actions (code 10) can also be
 * scheduled through AlarmManager and cancelled with an equal PendingIntent.
 */
package com.dalrira.magazine.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.Random;

/**
 * 下载服务帮助类
 */
public class DownloadServiceUtil {

    private static final String TAG = "DownloadServiceUtil";

    public static void startUploadBehaviourService(Context context) {
        startDownloadService(context, 7);
        Log.v(TAG, "start startUploadBehaviourService");
    }

    public static void startUploadUserAction(Context context) {
        startDownloadService(context, 10);
        Log.v(TAG, "start startUploadUserActionLog");
    }

    public static void scheduleUploadUserAction(Context context) {
        // Delay is in [0, 120000) ms. For example, 45000 sets the trigger 45 s after now in
        // elapsed realtime, passed through Utils.getAllowedAlarmTrigger.
        int delay = new Random().nextInt(120 * 1000);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = SystemClock.elapsedRealtime() + delay;
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    Utils.getAllowedAlarmTrigger(triggerAtTime),
                    getUploadUserActionPendingIntent(context));
            Log.d(TAG, "scheduleUploadUserAction delay:" + delay);
        }
    }

    public static void cancelUploadUserAction(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancelling works because the rebuilt PendingIntent has the same component and
            // request code 0, and matching ignores extras.
            alarmManager.cancel(getUploadUserActionPendingIntent(context));
            Log.d(TAG, "cancelUploadUserAction");
        }
    }

    /**
     * 下载订阅大图
     *
     * @param context
     */
    @Deprecated
    public static void startDownloadSubscribeImg(Context context) {
        // Only logs; no service is started.
        NLog.d(TAG, "startDownloadSubscribeImg");
    }

    /**
     * 检查订阅大图
     *
     * @param context
     */
    public static void startCheckSubscribeImg(Context context) {
        NLog.d(TAG, "startDownloadSubscribeImg");
        startDownloadService(context, 9);
    }

    /**
     * 更新网页小组件
     *
     * @param context
     */
    public static void startUpdateWebWidgets(Context context) {
        NLog.d(TAG, "startUpdateWebWidgets");
        startDownloadService(context, 11);
    }

    /**
     * 更新网络拉取Reaper数据
     *
     * @param context
     */
    public static void startUpdateReaperData(Context context) {
        NLog.d(TAG, "startUpdateReaperData");
        startDownloadService(context, 12);
    }

    public static void startDownloadService(Context context) {
        Log.v(TAG, "start DownloadService");
        startDownloadService(context, 0);
    }

    public static void networkConnectivity(Context context) {
        startDownloadService(context, 14);
    }

    public static void startDownloadService(Context context, boolean isChanged) {
        NLog.d(TAG, "start DownloadService isChanged:%b", isChanged);
        // Uses code 0 and adds the boolean "isChanged" extra to the intent.
        startDownloadService(context, getDownloadServiceIntent(0).putExtra("isChanged", isChanged));
    }

    /**
     * 启动下载服务
     *
     * @param context
     * @param state
     */
    private static void startDownloadService(Context context, int state) {
        NLog.d(TAG, "startDownloadService state: %s", state);
        startDownloadService(context, getDownloadServiceIntent(state));
    }

    private static void startDownloadService(Context context, @NonNull Intent intent) {
        NLog.d(TAG, "startDownloadService");
        // With a null context the intent is dropped after logging.
        if (context == null) {
            NLog.e(TAG, "context is null");
            return;
        }
        try {
            // From API 26 a background app's startService throws IllegalStateException. The retry
            // marks the intent with "isForegroundService" before the reflective
            // startForegroundService call. Any failure there is logged and dropped.
            context.startService(intent);
        } catch (IllegalStateException e) {
            NLog.d(TAG, "startForegroundService");
            try {
                intent.putExtra("isForegroundService", true);
                ReflectUtils.reflect(context).method("startForegroundService", intent);
            } catch (Exception e1) {
                NLog.w(TAG, "start DownloadService exception:", e1);
            }
        }
        NLog.d(TAG, "start DownloadService");
    }

    /**
     * 开始下载广告模板
     *
     * @param context
     */
    public static void startRequestAdTemplatesService(Context context) {
        Log.d(TAG, "startRequestAdTemplatesService");
        startDownloadService(context, 13);
    }

    private static Intent getDownloadServiceIntent(int state) {
        NLog.d(TAG, "getDownloadServiceIntent state:%d", state);
        // The component is named by package and class strings, so the intent needs no intent
        // filter.
        return new Intent()
                .setComponent(new ComponentName("com.dalrira.magazine",
                        "com.dalrira.magazine.service.DownloadService"))
                .putExtra("down_status", state);
    }

    private static PendingIntent getUploadUserActionPendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new schedule
        // replaces the earlier alarm rather than adding another.
        return PendingIntent.getService(context, 0, getUploadUserActionIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent getUploadUserActionIntent() {
        return getDownloadServiceIntent(10);
    }
}
