/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and offers synchronous and
 * queued GET, form POST and JSON POST calls. Every public entry validates its arguments and builds
 * a Request whose query string comes from getUrl. It then ends in executeRequestImpl, which blocks
 * and returns the body text, or in equeueRequestImpl, which queues the call and returns at once.
 * Validation problems and failures come back as fixed message strings in the same String return
 * rather than as exceptions, and queued calls return "" once accepted. An interceptor can redirect
 * hosts under .example to a server named by a system property.
 */
package com.dalrira.magazine.network.http;

import android.text.TextUtils;

import com.dalrira.magazine.utils.NLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *  get or post 请求封装，使用方法详见{@link IOkHttpManager}
 */
public class OkHttpManager implements IOkHttpManager{
    /**
     * Dispatcher limits, which apply to queued calls: at most 32 run at once and 3 per host, and
     * further calls wait in the queue.
     */
    private static final int MAXREQUESTS = 32;
    private static final int MAXREQUESTSPERHOST = 3;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient sOkHttpClient;
    /**
     * Holds the Call most recently created by any method, shared across threads, so getRequestCall
     * returns whichever request started last.
     */
    private Call mCall = null;
    private static final String TAG = OkHttpManager.class.getName();
    /**
     * Setting (a system property) that points every request for a server host under .example at
     * another server, e.g. "http://127.0.0.1:8080/" for the stand-in servers on this machine.
     */
    public static final String SERVER_PROPERTY = "magazine.server";
    private OkHttpManager() {
        NLog.d(TAG, "OkHttpManager constructor");
        init();
    }

    private void init() {
        // The interceptor runs for every request and swaps in serverUrl's result before the
        // network call, so redirection needs no change at the call sites.
        sOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(serverUrl(chain.request().url())).build()))
                .build();

        sOkHttpClient.dispatcher().setMaxRequests(MAXREQUESTS);
        sOkHttpClient.dispatcher().setMaxRequestsPerHost(MAXREQUESTSPERHOST);
    }

    /** The url on the server that SERVER_PROPERTY names, when it is set and the host is under .example. */
    public static HttpUrl serverUrl(HttpUrl url) {
        // An unset or unparsable property makes parse return null, which leaves the url untouched.
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile OkHttpManager mSingleton = null;

    public static OkHttpManager getInstance() {
        if (mSingleton == null) {
            synchronized (OkHttpManager.class) {
                if (mSingleton == null) {
                    mSingleton = new OkHttpManager();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Returns null for a null request or any failure; otherwise the caller gets the live Response
     * and must close it, as OkHttp requires.
     */
    public Response execute(Request request) {
        Response response = null;
        if (request == null) {
            return null;
        }
        try {
            mCall = sOkHttpClient.newCall(request);
            response = mCall.execute();
        } catch (Exception e) {
            return null;
        }
        return response;
    }

    @Override
    public String executeRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        return executeGetRequest(url, null);
    }

    @Override
    public String equeueRequest(String url, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        if (callback == null) {
            return "callback must not null";
        }
        return equeueGetRequest(url, null, callback);
    }

    @Override
    public String executeRequest(Request request) {
        if (request == null) {
            return "request must not null";
        }
        return executeRequestImpl(request);
    }

    @Override
    public String equeueRequest(Request request, Callback callback) {
        if (request == null) {
            return "request must not null";
        }
        if (callback == null) {
            return "callback must not null";
        }
        return equeueRequestImpl(request, callback);
    }

    @Override
    public String executeRequest(int method, String url, Map<String, String> params) {
        // Only GET and POST are handled; PUT, DELETE and DEPRECATED_GET_OR_POST fall through to
        // the error string.
        if(method == Method.GET) {
            return executeGetRequest(url, params);
        } else if (method == Method.POST) {
            return executePostRequest(url, params);
        }
        return "method not support";
    }

    @Override
    public String equeueRequest(int method, String url, Map<String, String> params, Callback
            callback) {
        if(method == Method.GET) {
            return equeueGetRequest(url, params, callback);
        } else if (method == Method.POST) {
            return equeuePostRequest(url, params, callback);
        }
        return "method not support";
    }

    @Override
    public String executeJSonObjectRequest(String url, Map<String, String> params, JSONObject
            json) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        if (json == null) {
            return "json must not null";
        }

        // The params go into the query string, while the JSON is sent as the body.
        String getUrl = getUrl(url, params);

        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(getUrl)
                .post(body)
                .build();
        return executeRequestImpl(request);
    }

    @Override
    public String equeueJSonObjectRequest(String url, Map<String, String> params, JSONObject json,
                                          Callback callback) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        if (json == null) {
            return "json must not null";
        }
        if (callback == null) {
            return "callback must not null";
        }
        String getUrl = getUrl(url, params);
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(getUrl)
                .post(body)
                .build();
        return equeueRequestImpl(request, callback);
    }


    private String executeGetRequest(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        String getUrl = getUrl(url, params);
        Request request = new Request.Builder()
                .url(getUrl)
                .build();
        return executeRequestImpl(request);
    }

    private String equeueGetRequest(String url, Map<String, String> params, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        if (callback == null) {
            return "callback must not null";
        }
        String getUrl = getUrl(url, params);
        NLog.d(TAG, "equeueGetRequest: Url=" + getUrl);
        Request request = new Request.Builder()
                .url(getUrl)
                .build();
        return equeueRequestImpl(request, callback);
    }

    private String executePostRequest(String url, Map<String, String> bodyParams) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        // Unlike GET, POST needs a map, though an empty one is accepted and sends an empty form.
        if (bodyParams == null) {
            return "post method params must not null";
        }
        String getUrl = null;
        Request request = null;
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Map  key & value
        for (String key : bodyParams.keySet()) {
            formBuilder.add(key, bodyParams.get(key));
        }
        // The same params are also appended to the url, so they are sent both in the query string
        // and in the form body.
        getUrl = getUrl(url, bodyParams);
        FormBody formBody = formBuilder.build();
        request = new Request.Builder()
                .url(getUrl)
                .post(formBody)
                .build();
        return executeRequestImpl(request);
    }

    private String equeuePostRequest(String url, Map<String, String> bodyParams, Callback
            callback) {
        if (TextUtils.isEmpty(url)) {
            return "url must not null";
        }
        if (bodyParams == null) {
            return "post method params must not null";
        }
        if (callback == null) {
            return "callback must not null";
        }
        String getUrl = null;
        Request request = null;
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Map  key & value
        for (String key : bodyParams.keySet()) {
            formBuilder.add(key, bodyParams.get(key));
        }
        getUrl = getUrl(url, bodyParams);
        FormBody formBody = formBuilder.build();
        request = new Request.Builder()
                .url(getUrl)
                .post(formBody)
                .build();
        return equeueRequestImpl(request, callback);
    }

    private String executeRequestImpl(Request request) {
        String requestResult;
        // Blocks the calling thread until the whole body is read; string() also closes the
        // response. A non-2xx status is not an exception here, so an error page's body is returned
        // like any other, and only I/O failures, timeouts or a null body become "request
        // Exception".
        try {
            mCall = sOkHttpClient.newCall(request);
            Response response = mCall.execute();
            requestResult = response.body().string();
        } catch (Exception e) {
            NLog.d(TAG, "request Exception = " + e.toString());
            requestResult = "request Exception";
        }
        return requestResult;
    }

    private String equeueRequestImpl(Request request, Callback callback) {
        String requestResult;
        try {
            mCall = sOkHttpClient.newCall(request);
            // enqueue returns at once and the callback later runs on one of OkHttp's dispatcher
            // threads, so "" means only that the call was queued.
            mCall.enqueue(callback);
            requestResult = "";
        } catch (Exception e) {
            NLog.d(TAG, "request Exception = " + e.toString());
            requestResult = "request Exception";
        }
        return requestResult;
    }

    private String getUrl(String baseUrl, Map<String, String> params) {
        if (params == null) {
            return baseUrl;
        }
        List<String> keys = new ArrayList<>();
        keys.addAll(params.keySet());
        Collections.sort(keys);
        String getUrl = baseUrl;
        boolean isFirst = true;
        for (int i = 0; i < keys.size(); i++) {
            if (isFirst) {
                getUrl += ("?");
                isFirst = false;
            } else {
                getUrl += ("&");
            }
            getUrl += (keys.get(i) + "=" + URLEncoder.encode(params.get(keys.get(i))));
        }
        return getUrl;
    }
    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    public Call getRequestCall(){
        return mCall;
    }
}
