/*
 * Downloads a URL synchronously with a new OkHttpClient into saveDir, naming the file from
 * FileUtil.encode(url). It returns the saved path, null for an empty URL, or "" when the response
 * is unsuccessful or an error occurs.
 */
package com.dalrira.magazine.ad;

import android.text.TextUtils;

import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.NLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: downloadUtil
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Blocking network call, so it must run off the Android main thread. Callers should test the
     * result with TextUtils.isEmpty, since both null and "" mean nothing was saved.
     */
    public static String downloadFile(String url, String saveDir) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String savePath = "";
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        File tmpFile = null;
        try {
            final Request request = new Request.Builder().url(url).build();
            Response response = new OkHttpClient.Builder()
                    .build()
                    .newCall(request)
                    .execute();
            if (response != null && response.isSuccessful()) {
                NLog.d(TAG, "downloadFile begin url = " + url);
                // saveDir is concatenated without a separator, so it must already end with "/".
                savePath = saveDir + FileUtil.encode(url);
                is  = response.body().byteStream();
                int len;
                byte[] buf = new byte[1024];
                tmpFile = new File(savePath);
                randomAccessFile = new RandomAccessFile(savePath, "rw");
                // drop any older, longer content left at this path
                randomAccessFile.setLength(0);
                while ((len = is.read(buf)) != -1) {
                    randomAccessFile.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            if(tmpFile != null && tmpFile.exists()){
                // deleteOnExit only removes the partial file when the process exits; until then it
                // stays at savePath.
                tmpFile.deleteOnExit();
            }
            NLog.w(TAG, "downloadFile Exception " + e);
            savePath = "";
        }finally {
            // Both streams are closed on success and on failure.
            IOUtil.closeQuietly(is);
            IOUtil.closeQuietly(randomAccessFile);
        }
        return savePath;
    }
}
