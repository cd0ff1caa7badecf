package com.dalrira.magazine.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;

public class ContextHelper {

    private static final String TAG = "ContextHelper";

    private ContextHelper() {
    }

    /**
     * The application context, or the context itself when it has none (a plain package context).
     */
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /**
     * A context of the same package running as the current foreground user, so that content
     * resolved through it reaches that user's provider. SystemUI always runs as the system user.
     */
    public static Context userContext(Context context) {
        int currentUser = ActivityManager.getCurrentUser();
        if (currentUser == context.getUserId()) {
            return context;
        }
        try {
            return context.createPackageContextAsUser(context.getPackageName(), 0, UserHandle.of(currentUser));
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            NLog.w(TAG, "userContext for user %d failed: %s", currentUser, e);
            return context;
        }
    }

    /**
     * Broadcasts to the current user; without the right to cross users, to this user only.
     */
    public static void sendBroadcastAsUser(Context context, Intent intent) {
        try {
            context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } catch (SecurityException e) {
            NLog.w(TAG, "sendBroadcastAsUser denied, sending to this user: %s", e);
            context.sendBroadcast(intent);
        }
    }
}
