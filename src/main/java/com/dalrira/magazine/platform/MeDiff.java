/*
 * Picks a directory for shared files, falling back from the public Pictures directory to app cache
 * directories when external storage is missing, nearly full or not writable by this app.
 * getShareRootPath makes the choice, while hasEnoughSpace and getExternalSDFreeSize measure free
 * external space through StatFs.
 */
package com.dalrira.magazine.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import com.dalrira.common.utils.AndroidNewApi;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.NLog;

import java.io.File;

/**
 * 类功能描述：MEOS差异
 */
public class MeDiff extends NormalDiff {

    private static final String TAG = "MeDiff";

    @Override
    public File getShareRootPath(Context context) {
        // A null context returns null, so callers must handle a missing directory.
        if (context == null) {
            NLog.w(TAG, "Context is error!");
            return null;
        }

        File fileShare;
        // The internal cache directory is used when external storage is unmounted or has under 5
        // MB free.
        if (!FileUtil.isExternalStorageMounted() || !hasEnoughSpace()) {
            NLog.w(TAG, "SD card does not exist or space is not enough = %b  %b", FileUtil
                    .isExternalStorageMounted(), hasEnoughSpace());
            fileShare = context.getCacheDir();
        } else {
            boolean bWriteSDPermission = context.checkPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) ==
                    PackageManager.PERMISSION_GRANTED;
            NLog.d(TAG, "saveBitmapToFile write sdcard permission = %b", bWriteSDPermission);

            // Without write permission, use the app's own external cache dir where available
            if (!bWriteSDPermission) {
                // Before KitKat the public Pictures directory from NormalDiff is returned even
                // without write permission.
                fileShare = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        context.getExternalCacheDir():super.getShareRootPath(context);
            } else {
                fileShare = super.getShareRootPath(context);
            }
        }
        return fileShare;
    }

    private boolean hasEnoughSpace() {
        long mAvailable = getExternalSDFreeSize();
        if (mAvailable <= 0) {
            return false;
        }

        // Shifting right by 20 turns bytes into whole megabytes: 6,291,456 >> 20 is 6, which
        // passes the 5 MB threshold, while 4,194,304 gives 4 and fails.
        long mSpace = mAvailable >> 20;
        return mSpace >= 5;
    }

    private long getExternalSDFreeSize() {
        File pathFile = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize = AndroidNewApi.getBlockSizeLong(statFs);
        long availableBlocks = AndroidNewApi.getAvailableBlocks(statFs);
        // Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
        // 4,096,000 bytes.
        return availableBlocks * blockSize;
    }
}
