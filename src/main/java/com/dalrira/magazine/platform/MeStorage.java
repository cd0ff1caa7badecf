/*
 * Stores integer configs through MagazinePref and returns observer URIs built by
 * PreferenceProvider in the keyguard_magazine set.
 */
package com.dalrira.magazine.platform;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.magazine.dpreference.PreferenceProvider;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.utils.NLog;

/**
 * 类功能描述：MEOS配置存储
 */
public class MeStorage implements IConfigStorage {

    private static final String TAG = "MeStorage";

    @Override
    public void putConfig(Context context, String key, int value) {
        // A null context or an empty key makes the write a no-op.
        if (context == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "putconfig return!");
            return;
        }
        MagazinePref.putInt(context, key, value);
    }

    @Override
    public int getConfig(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "getconfig return!");
            // Invalid input returns the caller's default unchanged, whereas NormalStorage returns
            // -1 in the same case.
            return value;
        }
        return MagazinePref.getInt(context, key, value);
    }

    @Override
    public Uri getObserverUri(String key) {
        if (TextUtils.isEmpty(key)) {
            NLog.w(TAG, "getObserverUri error!");
            return null;
        }
        // An empty key has already returned null; here the key is passed with the fixed type
        // argument 3.
        return PreferenceProvider.buildUri("keyguard_magazine", key, 3);
    }

}
