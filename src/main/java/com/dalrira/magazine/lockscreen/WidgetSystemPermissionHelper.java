package com.dalrira.magazine.lockscreen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the host process may show other apps' widgets as RemoteViews, i.e. holds the
 * system's widget-binding permission (as the keyguard host does).
 */
public class WidgetSystemPermissionHelper {
    private static final WidgetSystemPermissionHelper INSTANCE = new WidgetSystemPermissionHelper();

    private WidgetSystemPermissionHelper() {
    }

    public static WidgetSystemPermissionHelper getINSTANCE() {
        return INSTANCE;
    }

    public boolean checkRemoteViewPermission(Context context) {
        return context.checkPermission(Manifest.permission.BIND_APPWIDGET, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
