package com.dalrira.magazine.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

import java.util.List;

/**
 * Applies the "alive_apps" switch: a comma separated list of "package/activity" components. Each
 * one that is installed and not running is pulled up once when a new value arrives.
 */
public class AliveHandler {
    private static final String TAG = "AliveHandler";
    private static volatile AliveHandler sInstance;

    private AliveHandler() {
    }

    public static AliveHandler get(Context context) {
        if (sInstance == null) {
            synchronized (AliveHandler.class) {
                if (sInstance == null) {
                    sInstance = new AliveHandler();
                }
            }
        }
        return sInstance;
    }

    public void update(Context context, String update, String old) {
        if (context == null || TextUtils.isEmpty(update) || update.equals(old)) {
            return;
        }
        List<String> running = Utils.loadAllRunningPackages(context);
        for (String item : update.split(",")) {
            ComponentName component = ComponentName.unflattenFromString(item.trim());
            if (component == null || !Utils.isAppExist(context, component.getPackageName())
                    || running.contains(component.getPackageName())) {
                NLog.d(TAG, "skip %s", item);
                continue;
            }
            try {
                Intent intent = new Intent();
                intent.setComponent(component);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                NLog.d(TAG, "pull %s", component);
            } catch (Exception e) {
                NLog.w(TAG, "pull " + component, e);
            }
        }
    }
}
