/*
 * Abstracts the platform-dependent choice of a root directory for shared files.
 */
package com.dalrira.magazine.platform;

import android.content.Context;

import java.io.File;

/**
 * 类功能描述：平台差异
 */
public interface IDiff {

    File getShareRootPath(Context context);
}
