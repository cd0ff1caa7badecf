/*
 * Stores integer configs in the system-wide Settings.Global table and returns that table's URIs
 * for watching changes.
 */
package com.dalrira.magazine.platform;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalrira.magazine.utils.NLog;

/**
 * 类功能描述：正常配置存储实现
 */
public class NormalStorage implements IConfigStorage {
    private static final String TAG = "NormalStorage";

    @Override
    public void putConfig(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "putConfig:context or key is error!");
            return;
        }
        // Writing Settings.Global needs a system-level permission; without it the platform throws
        // SecurityException.
        Settings.Global.putInt(context.getContentResolver(), key, value);
    }

    @Override
    public int getConfig(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "getConfig:context or key is error!");
            // Invalid input returns -1 rather than the supplied default, so callers cannot rely on
            // the default here.
            return -1;
        }
        return Settings.Global.getInt(context.getContentResolver(), key, value);
    }

    @Override
    public Uri getObserverUri(String key) {
        return Settings.Global.getUriFor(key);
    }

}
