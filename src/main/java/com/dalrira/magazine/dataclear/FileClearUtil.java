/*
 * Clears the app's own storage. handlerClearUserData deletes the contents of the internal cache
 * and files directories and tries the external ones behind a permission check. It then resets the
 * stored detail time through InternalHelper. Deletion walks each tree depth first through
 * deleteFolderFile, removing files and then any directory that ends up empty. Failures are logged
 * rather than thrown, and the total time taken is logged at the end.
 */
package com.dalrira.magazine.dataclear;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.network.autocheck.InternalHelper;
import com.dalrira.magazine.utils.NLog;

import java.io.File;

public class FileClearUtil {
    private static final String TAG = "FileClearUtil";

    private FileClearUtil() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance() first touches Holder, and class
     * initialization runs once, so every caller gets the same object.
     */
    private static class Holder {
        private static final FileClearUtil INSTANCE = new FileClearUtil();
    }

    public static FileClearUtil getInstance() {
        return FileClearUtil.Holder.INSTANCE;
    }

    public void handlerClearUserData(Context context) {
        long startTime = System.currentTimeMillis();
        // An exception in either deletion step skips the rest of this block but is caught here, so
        // the detail time below is still cleared.
        try {
            // delete files in cache , externalCacheFiles ,
            deleteCache(context);
            deleteExternalCache(context);
        } catch (Throwable e) {
            NLog.e(TAG, "handlerClearUserData: ", e);
        }

        //clear recover detail time
        InternalHelper.clearDetailLastTime(context);
        NLog.d(TAG, "handlerClearUserData: totalTime =" + (System.currentTimeMillis() - startTime));
    }

    private void deleteCache(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        NLog.d(TAG, "deleteCache: cacheDir=" + cacheDir);
        // Passing true lets the directory itself be deleted once all of its contents are gone.
        deleteFolderFile(cacheDir, true);

        String filesDir = context.getFilesDir().getAbsolutePath();
        NLog.d(TAG, "deleteCache: filesDir=" + filesDir);
        deleteFolderFile(filesDir, true);
    }

    private void deleteExternalCache(Context context) {
        if (!hasExternalStoragePermission(context)) {
            NLog.d(TAG, "deleteExternalCache: no external storage permission");
            return;
        }

        String externalCacheDir = context.getExternalCacheDir().getAbsolutePath();
        NLog.d(TAG, "deleteExternalCache: externalCacheDir=" + externalCacheDir);
        deleteFolderFile(externalCacheDir, true);

        String externalFileDir = context.getExternalFilesDir(null).getAbsolutePath();
        NLog.d(TAG, "deleteExternalCache: externalFileDir=" + externalFileDir);
        deleteFolderFile(externalFileDir, true);

    }

    /**
     * Deletes all the files in a folder
     *
     * @param filePath file or folder to delete
     * @param deleteThisPath whether the path itself is deleted too
     */
    private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            // Each child is deleted with deleteThisPath true before its parent is checked.
            // Example: a directory holding a.txt and sub/b.txt loses b.txt, then the now-empty
            // sub, then a.txt, and is finally deleted itself. Any exception ends this call and is
            // logged.
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {
                    NLog.d(TAG, "deleteFolderFile: file=" + file.getAbsolutePath());
                    file.delete();
                } else {
                    // The directory is listed again after the recursion, so it is kept if any
                    // entry failed to delete.
                    if (file.listFiles().length == 0) {
                        NLog.d(TAG, "deleteFolderFile:  path=" + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
            NLog.e(TAG, "deleteFolderFile: ", e);
        }
    }

    private boolean hasExternalStoragePermission(Context context) {
        return false;
    }

}
