/*
 * Abstracts storing and reading integer config values by key, plus a URI for watching one key's
 * changes.
 */
package com.dalrira.magazine.platform;

import android.content.Context;
import android.net.Uri;

/**
 * 类功能描述：配置存储操作接口
 */
public interface IConfigStorage {

    void putConfig(Context context, String key, int value);

    int getConfig(Context context, String key, int defValue);
    
    Uri getObserverUri(String key);
}
