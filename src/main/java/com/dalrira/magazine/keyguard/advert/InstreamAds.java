/*
 * Static helpers for ad tracking and click dispatch. report() hands a URL list to a thread pool,
 * which sends a GET to each non-empty URL in turn, reads and logs the response body, and catches
 * every error so tracking never reaches the caller. clickAdView() chooses a handler by the ad's
 * type and runs it. Only the browse type has a handler, so download, video and unknown types
 * return false and do nothing.
 */
package com.dalrira.magazine.keyguard.advert;

import android.text.TextUtils;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class InstreamAds {
    private static final String TAG = "InstreamAds";
    /**
     * These codes are matched against InterstitialAdBean.getAdType().
     */
    private static final int AD_TYPE_BROWSE = 1;
    private static final int AD_TYPE_DOWNLOAD = 2;
    private static final int AD_TYPE_VEDIO = 3;

    private InstreamAds() {
    }

    public static void report(final List<String> urls) {
        // The work runs on the pool, so the caller does not block on the network.
        ThreadPoolUtil.execute(new TemplateRunnable<List<String>>(urls) {
            @Override
            protected void doRun(List<String> data) {
                if (CollectionUtils.isEmpty(data)) {
                    return;
                }

                 // URLs are requested one after another in the same pool task, so a slow URL
                 // delays the rest by up to its read timeout.
                 for (String url : data) {
                     if (TextUtils.isEmpty(url))
                         continue;
                     request(url);
                 }
            }
        });
    }

    public static void request(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                 // Thrown so that the generic catch logs it; request() never throws to its caller.
                 throw new NullPointerException("please ensure url is not equals  null ");
            }

            URL _url = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
            try {
                // Only the read timeout is set here, at 5 seconds.
                connection.setReadTimeout(5 * 1000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("test-header", "get-header-value");

                // HttpURLConnection throws FileNotFoundException here for statuses such as 404,
                // and the catch below logs the URL.
                InputStream respInput = connection.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(respInput));
                try {
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while (null != (line = reader.readLine())) {
                        buffer.append(line);
                    }
                    NLog.d(TAG, "request %s \n %s", url, buffer.toString());
                } finally {
                    reader.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (FileNotFoundException e) {
            NLog.d(TAG, "URL is error:%s", url);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }


    @SuppressWarnings("unchecked")
    public static <T> boolean clickAdView(T object, TagBean extra) {
        // Returns true only when a handler ran without throwing; null arguments, missing content,
        // an unsupported type or an exception all give false.
        boolean ret = true;

        if (object == null || extra == null) {
            ret = false;
            NLog.w(TAG, "Handler Ad click ,but pamarms error!");
            return ret;
        }

        NLog.d(TAG, "You click ad item extra = %s", extra.toString());
        try {
            int type = -1;

            if (extra.mBean == null) {
                // With no ad content the type stays -1, which reaches the default branch and
                // returns false.
                type = -1;
            } else {
                type = extra.mBean.getAdType();
            }

            NLog.d(TAG, "clickAdView type = %d", type);

            IType<TagBean> dispatch = null;
            switch (type) {
                case AD_TYPE_BROWSE:
                    // Browse gets the caller's object and does something only when it is an
                    // AdController; show() fails silently, so true can come back even when no page
                    // opened.
                    dispatch = (IType<TagBean>) new Browse<T>(object);
                    break;
                case AD_TYPE_DOWNLOAD:
                case AD_TYPE_VEDIO:
                    break;
                default:
                    NLog.w(TAG, "type %d do not support!", type);
                    break;
            }

            if (dispatch != null) {
                dispatch.show(extra);
            } else {
                ret = false;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
            ret = false;
        }

        return ret;
    }
}
