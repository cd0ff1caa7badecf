/*
 * Takes the "native" array out of a JSON item, stores it as a JSON string in ContentValues, and
 * starts background OkDownload tasks that fetch each entry's native_url into the app cache
 * directory under an MD5-of-URL name ending in ".bin". clearCacheOlderThan later deletes files by
 * last-modified time from that same cache directory, selected by the same "bin" extension, so both
 * methods rely on the shared directory and suffix. A failure in packToValues is printed and
 * swallowed, leaving values with whatever was put before it.
 */
package com.dalrira.magazine.network.nativex;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeHelper {
    private static final String TAG = "NativeHelper";

    private NativeHelper() {}

    public static void packToValues(Context context, ContentValues values,
            JSONObject items) {
        try {
            // getJSONArray throws when the key is missing or not an array; the outer catch then
            // returns without putting anything into values.
            JSONArray mArray = items.getJSONArray(NativeConstants.NATIVE);
            // An empty array leaves values untouched and starts no downloads.
            if (mArray == null || mArray.length() == 0) {
                return;
            }

            String jsonString = mArray.toString();
            Log.d(TAG, "packToValues jsonString:" + jsonString);
            // The whole array is stored, including entries that have no URL.
            values.put(NativeConstants.NATIVE, jsonString);

            //存储图片url列表
            ArrayList<String> imageList = new ArrayList<String>();
            for (int i=0; i < mArray.length(); i++) {
                JSONObject item = mArray.getJSONObject(i);
                Log.d(TAG, "packToValues item:" + item);
                // Entries without native_url or with an empty value are skipped; repeated URLs are
                // not removed, so the same URL can be enqueued more than once with the same file
                // name.
                if (item.has(NativeConstants.NATIVE_URL)) {
                    String imageUrl = item.getString(NativeConstants.NATIVE_URL);
                    Log.d(TAG, "packToValues imageUrl:" + imageUrl);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageList.add(imageUrl);
                    }
                }
            }

            final File parentFile = StorageUtils.getCacheDirectory(context);
            Log.d(TAG, "packToValues parentFile:" + parentFile
                    + " imageList:" + imageList);
            for (String url : imageList) {
                // The name depends only on the URL, so the same URL always maps to the same cache
                // file.
                String filename = MD5Util.md5(url) + ".bin";
                DownloadTask task = new DownloadTask.Builder(url, parentFile)
                        .setFilename(filename)
                        .setPassIfAlreadyCompleted(false)
                        .setMinIntervalMillisCallbackProcess(30)
                        .build();
                // enqueue is asynchronous, so this method returns before any download finishes;
                // the listener only logs the end, so the caller never learns whether a download
                // failed.
                task.enqueue(new DownloadListener() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task) {}

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {}

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {}

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {}

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {}

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {}

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        Log.d(TAG, "taskEnd downloadTask:" + task);
                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {}

                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {}

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {}

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {}
                });

                Log.d(TAG, "packToValues filename:" + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes cached ".bin" files whose last-modified time is older than the given number of
     * hours.
     */
    public static void clearCacheOlderThan(Context context, int hours) {
        File parentFile = StorageUtils.getCacheDirectory(context);
        long now = System.currentTimeMillis();
        // The 60L makes the product a long, so large hour counts don't overflow int; e.g. hours =
        // 24 gives a cutoff 86,400,000 ms before now.
        long maxtime = now - hours * 60L * 60 * 1000;

        ArrayList<File> fileList = FileUtil.getFileList(parentFile, "bin");
        for (File f : fileList) {
            // A file modified exactly at the cutoff is kept; the result of delete is not checked.
            if (f.lastModified() < maxtime) {
                Log.d(TAG, "clearCacheOlderThan f:" + f + " delete");
                f.delete();
            }
        }
    }
}
