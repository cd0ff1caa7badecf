/*
 * Base for protocols that send a POST to a server and hand back a parsed result. load checks
 * whether mobile data may be used and then calls loadServer. loadServer takes mNewUrl if set, or
 * builds a URL from mUrlCN, the subclass's a, c and data values and the screen size. It posts size
 * and typelist through OkHttpManager and passes the body to the subclass's paserJson. Each outcome
 * goes through complete, which delivers OnCompleteCallback on the main thread.
 */
package com.dalrira.magazine.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.http.OkHttpCallback;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ParamHoler;
import com.dalrira.magazine.utils.UserID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the parsed result type; only its toString() reaches the callback.
 */
public abstract class BaseProtocol<T> {
    private static final String TAG = "BaseProtocol";
    protected String mUrl;
    protected String mUrlCN = "https://mgz.magazine.example/";
    protected String mUrlHW = "https://mgz-en.magazine.example/";
    protected String mNewUrl;
    protected ExecutorService mSingleThread;
    public Context mContext;
    protected static int FAIL = -1;
    protected static int SUCCESS = 1;


    public BaseProtocol(Context context) {

        mContext = context;
        mSingleThread = Executors.newSingleThreadExecutor();
    }

    /**
     * When network use is not allowed, the method returns with no callback at all. Exceptions
     * thrown while building the request become a failure callback with empty data.
     */
    public void load(int loadType, OnCompleteCallback callback) {
        if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            return;
        }
        try {
            loadServer(loadType, callback);
        } catch (Exception e) {
            complete(callback, false, "");
            Log.d(TAG, "load Exception " + e);
        }
    }

    private void loadServer(final int loadType, final OnCompleteCallback callback) {
        ParamHoler.getInstance().getCountryCode(mContext);
        String banners_url = null;
        // A non-empty mNewUrl wins. Otherwise mUrl is reset to mUrlCN on every call, so a later
        // setUrlCN takes effect on the next load. If UrlUtil throws, the URL stays null and the
        // request is still enqueued.
        if (!TextUtils.isEmpty(mNewUrl)) {
            banners_url = mNewUrl;
        } else {
            mUrl = mUrlCN;
            String size = Settings.getScreenSize(mContext);
            try {
                banners_url = UrlUtil.getUrl(mContext, mUrl,
                        get_a(),
                        get_c(), size,
                        get_data(),
                        null);
            } catch (Exception e) {
                Log.w(TAG, "loadServer Exception " + e);
                banners_url = null;
            }
        }
        Log.d(TAG, "loadServer banners_url = " + banners_url);


        // The body repeats the screen size and sends get_data() as typelist, so get_data() runs
        // twice per load when no mNewUrl is set.
        Map<String, String> params = new HashMap<>();
        String size = Settings.getScreenSize(mContext);
        params.put("size", size);
        params.put("typelist", get_data());
        String finalBanners_url = banners_url;
        // 1 is the POST request method
        OkHttpManager.getInstance().equeueRequest(1,
                finalBanners_url, params, new OkHttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        complete(callback, false, "connect server faile");
                        NLog.d(TAG, "onErrorResponse onErrorResponse onFailure " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        // A non-2xx status reports the server's status message and closes the
                        // response before returning.
                        if (!response.isSuccessful()) {
                            NLog.d(TAG, "loadServer failed error = " + response.message());
                            complete(callback, false, response.message());
                            response.close();
                            return;
                        }
                        // The whole body is read into memory here.
                        String content = response.body().string();

                        NLog.d(TAG, "onResponse Connect Success!");
                        NLog.d(TAG, "content = " + content);
                        try {
                            // An empty body, a null parse result or a thrown exception each report
                            // false with empty data. Only a non-null T reports true.
                            if (!TextUtils.isEmpty(content)) {
                                T t = paserJson(content);
                                if (t != null) {
                                    complete(callback, true, t.toString());
                                } else {
                                    complete(callback, false, "");
                                }
                            } else {
                                complete(callback, false, "");
                            }
                        } catch (Exception e) {
                            complete(callback, false, "");
                            NLog.e(TAG, "loadServer Exception " + e);
                        }
                    }
                });


    }

    protected String getParams() {
        return "";
    }

    public abstract String get_data();

    public abstract String get_c();

    public abstract String get_a();

    public abstract T paserJson(String json) throws Exception;

    public abstract String getKey();

    /**
     * Only logs a message for the codes -2, -1 and 1 to 5 plus a default; it changes no state and
     * returns nothing.
     */
    void errcode_deal(int errcode) {
        switch (errcode) {
            case -2:
                Log.d(TAG, "errcode_deal ????(??10?????)");
                break;
            case -1:
                Log.d(TAG, "errcode_deal ???????");
                break;
            case 1:
                Log.d(TAG, "errcode_deal data????");
                break;
            case 2:
                Log.d(TAG, "errcode_deal json?????");
                break;
            case 3:
                Log.d(TAG, "errcode_deal ??????????");
                break;
            case 4:
                Log.d(TAG, "errcode_deal ??????");
                break;
            case 5:
                Log.d(TAG, "errcode_deal ??????????????????????(????????????????????)");
                break;
            default:
                Log.d(TAG, "errcode_deal ???????????");
                break;

        }
    }

    /**
     * Common fields shared by every subclass's request data. wifi is 1 on Wi-Fi and 0 otherwise,
     * and a JSONException is left for the caller to handle.
     */
    public JSONObject getPublicParameter() throws JSONException {
        JSONObject json = new JSONObject();
        final String did = UserID.getdid(mContext);
        json.put("did", did);
        json.put("language_code", ParamHoler.getInstance().getLanguageCode(mContext));
        json.put("country_code", ParamHoler.getInstance().getCountryCode(mContext));
        json.put("model", UserID.model);
        json.put("version", Settings.SDK_VERSION);
        json.put("os_ver", UserID.os_ver);
        if (CheckNetwork.checkWifi(mContext)) {
            json.put("wifi", 1);
        } else {
            json.put("wifi", 0);
        }
        return json;
    }

    /**
     * Used by loadServer only when mNewUrl is empty.
     */
    public void setUrlCN(String url) {
        this.mUrlCN = url;
    }

    public void setUrlHW(String url) {
        this.mUrlHW = url;
    }


    /**
     * Called on the main thread through complete.
     */
    public interface OnCompleteCallback {
        void onComplete(boolean isSuccess, String result);
    }

    /**
     * A null callback only logs. The status and data are captured and posted to the main looper,
     * so onComplete runs after the current network callback returns.
     */
    protected void complete(final OnCompleteCallback callback, final boolean status, final String data) {
        Log.d(TAG, "complete status:" + status + " data:" + data);
        if (null == callback) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(status, data);
            }
        });
    }
}
