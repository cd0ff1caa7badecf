package com.dalrira.magazine.download;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dalrira.magazine.utils.NLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the files a web page hands over (ShowWebViewActivity's DownloadListener) into the
 * public Downloads folder, one at a time, and opens each finished file. A download stays pending
 * (SharedPreferences "web_download": url -> Wi-Fi only) until it completes; an interrupted one, or
 * a Wi-Fi-only one while there is no Wi-Fi, continues from its ".tmp" part on the next start or
 * resumeDownloadService.
 */
public class DownloadService extends Service {
    private static final String TAG = "WebDownloadService";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_WIFI_ONLY = "wifi_only";
    private static final String PREF_PENDING = "web_download";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mQueued = new HashSet<String>();
    private volatile int mLastStartId;

    public static void startDownloadService(Context context, String url, boolean wifiOnly) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_WIFI_ONLY, wifiOnly);
        context.startService(intent);
    }

    public static void resumeDownloadService(Context context) {
        if (!pending(context).getAll().isEmpty()) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    private static SharedPreferences pending(Context context) {
        return context.getSharedPreferences(PREF_PENDING, Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        String newUrl = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
        if (!TextUtils.isEmpty(newUrl)) {
            pending(this).edit().putBoolean(newUrl, intent.getBooleanExtra(EXTRA_WIFI_ONLY, true)).commit();
        }
        synchronized (mQueued) {
            for (Map.Entry<String, ?> entry : pending(this).getAll().entrySet()) {
                final String url = entry.getKey();
                final boolean wifiOnly = Boolean.TRUE.equals(entry.getValue());
                if (mQueued.add(url)) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            download(url, wifiOnly);
                        }
                    });
                }
            }
            if (mQueued.isEmpty()) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    private void download(String url, boolean wifiOnly) {
        try {
            if (!Utilities.isNetworkAvailable(this) || (wifiOnly && !Utilities.isWifiAvailable(this))) {
                NLog.d(TAG, "wait for network, wifiOnly:%b %s", wifiOnly, url);
                return;
            }
            File file = fetch(url);
            pending(this).edit().remove(url).commit();
            if (file != null) {
                open(file);
            }
        } catch (IOException e) {
            NLog.w(TAG, "download interrupted " + url, e);
        } finally {
            synchronized (mQueued) {
                mQueued.remove(url);
                if (mQueued.isEmpty()) {
                    stopSelf(mLastStartId);
                }
            }
        }
    }

    /**
     * Returns the finished file, or null when the server refuses the url (it is then dropped).
     */
    private File fetch(String url) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File target = new File(dir, URLUtil.guessFileName(url, null, null));
        File part = new File(target.getPath() + ".tmp");
        long done = part.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                NLog.w(TAG, "fetch %s http %d", url, code);
                return null;
            }
            out = new RandomAccessFile(part, "rw");
            out.setLength(done);
            out.seek(done);
            in = connection.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new IOException("rename failed " + target);
        }
        NLog.d(TAG, "fetch done %s -> %s", url, target);
        return target;
    }

    private void open(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NLog.w(TAG, "no app opens " + file, e);
        }
    }
}
