/*
 * Returns the public Pictures directory on external storage as the default shared-file root,
 * ignoring the context.
 */
package com.dalrira.magazine.platform;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 类功能描述：正常差异
 */
public class NormalDiff implements IDiff {
    @Override
    public File getShareRootPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }
}
