package com.dalrira.magazine.engine;

import android.content.Context;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.UrlUtil;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.TimeManager;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the log files cached in the "lockscreenlog" cache dir (Settings.logcache_name), one
 * request per file; a file is deleted once the server has taken it, otherwise it waits for the
 * next upload.
 */
public class CollectLogEngine {
    private static final String TAG = "CollectLogEngine";
    private static final String URL = "https://mgz.magazine.example/";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static CollectLogEngine sInstance;
    private final Context mContext;
    private boolean mTimerStarted;

    private CollectLogEngine(Context context) {
        mContext = context;
    }

    public static synchronized CollectLogEngine getIntance(Context context) {
        if (sInstance == null) {
            sInstance = new CollectLogEngine(context);
        }
        return sInstance;
    }

    /**
     * Uploads now; with autoUpload the upload is also repeated every day at 01:00.
     */
    public void uploadCache(boolean autoUpload) {
        synchronized (this) {
            if (autoUpload && !mTimerStarted) {
                mTimerStarted = true;
                TimeManager.myTimer(new MyTimerTask() {
                    @Override
                    public void schedule() {
                        ThreadPoolUtil.executeBySingle(new Runnable() {
                            @Override
                            public void run() {
                                upload();
                            }
                        });
                    }
                });
            }
        }
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private void upload() {
        File[] files = FileUtil.getCacheDir(mContext, Settings.logcache_name).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("a", "mgz");
                params.put("c", "log");
                params.put("v", UrlUtil.API_screen_v);
                params.put("m1", Settings.getM1(mContext));
                params.put("name", file.getName());
                Request request = new Request.Builder()
                        .url(UrlUtil.API_URL(URL, params))
                        .post(RequestBody.create(TEXT, file))
                        .build();
                Response response = OkHttpManager.getInstance().execute(request);
                boolean sent = response != null && response.isSuccessful();
                if (response != null) {
                    response.close();
                }
                NLog.d(TAG, "upload %s sent:%b", file.getName(), sent);
                if (sent) {
                    file.delete();
                }
            } catch (Exception e) {
                NLog.w(TAG, "upload " + file, e);
            }
        }
    }
}
