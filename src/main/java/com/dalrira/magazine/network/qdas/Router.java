/*
 * Resolves a map from service name to domain, taken from memory first, then from a JSON copy kept
 * in SharedPreferences, and otherwise from an HTTP GET query built from the package name, a
 * channel system property and an abroad flag. load runs the lookup on a shared thread pool and
 * reports through responseCallBack. Cached results are reported at once, and a network refresh
 * follows when the last successful request is more than 72 hours old, so success can fire twice
 * for one call. Network work runs one request at a time on a single-thread scheduler, and a
 * successful reply replaces memoryMap and stores both the raw JSON and the request time.
 */
package com.dalrira.magazine.network.qdas;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Router {
    public static String QDAS_EN_SERVER = "g.s.360.cn";
    public static String QDAS_EU_SERVER = "eul.s.360.cn";
    public static String QDAS_ZH_SERVER = "p.s.360.cn";
    public static String QDAS_EN_ENCRYPT = "gf.s.360.cn";
    public static String QDAS_EU_ENCRYPT = "eue.s.360.cn";
    public static String QDAS_ZH_ENCRYPT = "f.s.360.cn";
    public static String QDAS_EN_CONFIG = "gc.s.360.cn";
    public static String QDAS_EU_CONFIG = "euc.s.360.cn";
    public static String QDAS_ZH_CONFIG = "sdk.s.360.cn";
    public static String QDAS_SERVER_HTTP_PREFIX = "http://";
    public static String QDAS_SERVER_HTTPS_PREFIX = "https://";
    /**
     * 72 hours in milliseconds (259,200,000), which still fits in an int before being widened to
     * long.
     */
    private static final long MAX_TIME = 72 * 60 * 60 * 1000;
    private static final String TAG = "Router";
    private static final String LAST_REQUEST_KEY = "last_request_key";
    private static final String DOMAIN_KEY = "domain_key";
    private static final String PREFS = "router_pre";

    private static Router mInstance;
    private final boolean DEBUG = false;
    private boolean isDebug = false;
    private static final String URL = "http://router.example/saf/service-domain/queryByMatchRule/?";

    /**
     * Always replaced by a whole new map and never changed in place, so volatile lets each reader
     * see either the old map or the new one.
     */
    private volatile HashMap<String, String> memoryMap = new HashMap<>();
    /**
     * One thread, so overlapping load calls queue their network requests one after another.
     */
    private ScheduledExecutorService rooterExecutor = Executors.newSingleThreadScheduledExecutor();


    private Router() {

    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static Router getInstance() {
        if (mInstance == null) {
            synchronized (Router.class) {
                if (mInstance == null) {
                    mInstance = new Router();
                }
            }
        }
        return mInstance;
    }

    public void setLogEnable(boolean isLogEnable) {
        this.isDebug = isLogEnable;
    }

    /**
     * success may be called twice for one load, first with cached data and then after a refresh;
     * it receives the same map object that memoryMap holds.
     */
    public interface responseCallBack {
        void success(HashMap<String, String> map);
        void failed(String msg);
    }

    /**
     * synchronized only covers submitting the task; the lookup itself runs later on a pool thread.
     */
    public synchronized void load(final Context context, final responseCallBack callBack) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Always empty, so the app query parameter is sent with an empty value.
                String appName = "";

                try{
                    if (loadMemory()) {
                        callBack.success(memoryMap);
                        check2loadNet(context, appName, callBack);
                    } else {
                        if (loadDisk(context)) {
                            callBack.success(memoryMap);
                            check2loadNet(context, appName, callBack);
                        } else {
                            // Reached only when neither memory nor disk had entries, so a network
                            // load is always started here.
                            if (memoryMap == null || memoryMap.size() <= 0) {
                                loadNet(context, appName, callBack);
                            }
                        }
                    }
                }catch (Throwable t){
                    // Also catches exceptions thrown from inside the callback.
                    Log.e(TAG, "Throwable"+t.getMessage(),t);
                }

            }
        });
    }

    private void check2loadNet(Context context, String appName, responseCallBack callBack) {
        long currentTime = System.currentTimeMillis();
        // Absolute difference, so a clock set backwards also counts as elapsed time; with no
        // stored time the default of 0 makes the interval huge and forces a refresh.
        long interval = Math.abs(currentTime - getPreferencesLong(context, LAST_REQUEST_KEY));
        // E.g. a request made 80 hours ago gives 288,000,000 ms, which exceeds MAX_TIME and
        // triggers a refresh; one made 10 hours ago does not.
        if (interval > MAX_TIME) {
            if (isDebug) {
                Log.i(TAG, "request time stamp :" + interval / (24 * 60 * 60 * 1000) + " hour more than max time, load from net");
            }
            loadNet(context, appName, callBack);
        }
    }


    private boolean loadMemory() {
        if (memoryMap == null || memoryMap.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty stored string parses to an empty map, so a first run returns false and goes to the
     * network.
     */
    private boolean loadDisk(Context context) {
        String preference = getPreferencesString(context, DOMAIN_KEY);
        HashMap<String, String> map = parseData(preference);

        if (map == null || map.isEmpty()) {
            return false;
        } else {
            memoryMap = map;
            return true;
        }
    }

    private void loadNet(final Context context, final String appName, final responseCallBack callBack) {
        // Zero delay, so the task runs as soon as the single scheduler thread is free.
        rooterExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                String url = formatUrl(context, appName);
                // getContent returns null on any failure, and parseData turns null into an empty
                // map.
                String json = getContent(url, "");
                HashMap<String, String> map = parseData(json);

                if (map == null || map.isEmpty()) {
                    // Nothing is cached and the timestamp stays unchanged, so the next load tries
                    // the network again.
                    callBack.failed("");
                } else {
                    memoryMap = map;
                    // Stores the raw JSON rather than the map; loadDisk parses it again on a later
                    // run.
                    setPreferencesString(context, DOMAIN_KEY, json);
                    setPreferencesLong(context, LAST_REQUEST_KEY, System.currentTimeMillis());
                    callBack.success(memoryMap);

                }
            }
        }, 0, TimeUnit.MICROSECONDS);
    }

    /**
     * Builds e.g. URL + "matchType=channel&matchKey=<encoded channel>&app=&abroad=0&pkg=<encoded
     * package>"; the abroad flag is appended as-is because it is only ever "1" or "0".
     */
    private String formatUrl(Context context, String appName) {
        String abroad = isAbroadVersion() ? "1" : "0";
        String chanelNum =  getChanelNum();
        String packageName = context.getPackageName();

        StringBuffer sb = new StringBuffer();
        try{
            sb.append(URL);
            sb.append("matchType=");
            sb.append(URLEncoder.encode("channel", "UTF-8"));
            sb.append("&matchKey=");
            sb.append(URLEncoder.encode(chanelNum, "UTF-8"));
            sb.append("&app=");
            sb.append(URLEncoder.encode(appName, "UTF-8"));
            sb.append("&abroad=");
            sb.append(abroad);
            sb.append("&pkg=");
            sb.append(URLEncoder.encode(packageName, "UTF-8"));
        }catch (Exception e){
            Log.e(TAG,"fromatUrl Exception",e);
        }

        return sb.toString();

    }

    /**
     * Never returns null: empty or malformed input, or an errorCode other than "0", yields an
     * empty map.
     */
    private HashMap<String, String> parseData(String s) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(s)) {
            Log.e(TAG, "jsonData params is empty");
            return map;
        }
        try {
            JSONObject obj = new JSONObject(s);
            String errorCode  = obj.getString("errorCode");
            if (!"0".equals(errorCode)){
                Log.e(TAG, "jsonData errorCode is: " + errorCode);
                return map;
            }
            // Re-parses the "domains" value from its text form so it is handled as an array.
            JSONArray domains = new JSONArray(obj.get("domains").toString());
            for (int i = 0; i < domains.length(); i++) {
                JSONObject p = domains.getJSONObject(i);

                if (p == null) {          // json格式错误
                    Log.e(TAG, "jsonObject is empty");
                } else {
                    String serviceName = p.optString("serviceName");
                    String domain = p.optString("domain");
                    // Entries with an empty serviceName are dropped; a repeated serviceName keeps
                    // the last domain, which may be empty because optString defaults to "".
                    if (!TextUtils.isEmpty(serviceName)){
                        map.put(serviceName,domain);
                    }
                }
            }

        } catch (Exception e) {
            // A failure partway through the loop keeps the entries already put, so a partial map
            // can be returned.
            Log.e(TAG, "parserHostParam exception "+ e);
        }

        return map;
    }

    /**
     * Issues a GET and returns the body only on HTTP 200, otherwise null; data is only written to
     * the log.
     */
    private String getContent(String urlStr, String data) {
        HttpURLConnection conn = null;
        InputStream inputstream = null;
        String result = null;
        int code;

        try {
            URL url = new URL(urlStr);
            if (isDebug) {
                Log.i(TAG, "postContent request: [url:" + urlStr + "][content:" + data + "]");
            }
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET"); // 设置请求方式
            conn.setUseCaches(false); // 不使用缓存
            conn.setConnectTimeout(30 * 1000); // 设置连接超时
            conn.setReadTimeout(30 * 1000); //设置系统读取超时

            conn.connect();

            if ((code = conn.getResponseCode()) == HttpURLConnection.HTTP_OK) {
                inputstream = conn.getInputStream();
                result = readString(inputstream);
                if (isDebug) {
                    Log.i(TAG, "postContent response: " + result);
                }
            } else {
                Log.e(TAG, "postContent response: " + conn.getResponseCode());
            }

        } catch (IOException e) {
            Log.e(TAG, "IOException "+ e.getMessage(),e);
        } catch (Throwable t) {
            Log.e(TAG, "Throwable "+ t.getMessage(),t);
        } finally {
            // Disconnects in every case, including after a non-200 response or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Reads the whole stream in 4096-byte chunks and decodes the result as UTF-8.
     */
    private String readString(InputStream inputStream) throws IOException {
        String content = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // 创建字节输出流对象
        try {
            byte[] buffer = new byte[4096];
            // 定义读取的长度
            int len = 0;
            // 循环读取
            while ((len = inputStream.read(buffer)) != -1) {
                // 根据读取的长度写入到os对象中
                outStream.write(buffer, 0, len);
            }
            // 释放资源
            outStream.flush();
        } finally {
            // Both streams are closed even if a read throws.
            close(inputStream);
            close(outStream);
        }

        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
        // finally block.
        content = outStream.toString("UTF-8");
        return content;
    }

    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when the property read succeeds and its value is neither empty nor "0".
     */
    private boolean isAbroadVersion() {
        try {
            String s = null;
            s = readProperty("persist.qiku.operators.isabroad", "");
            if (s == null) {
                return false;
            }
            if ("0".equals(s) || "".equals(s)) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isHaiWaiVersion exception, " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns "" if the property lookup throws.
     */
    private String getChanelNum(){
        try {
            return readProperty("ro.vendor.channel.number","");
        } catch (Exception e) {
            Log.e(TAG, "getChanelNum exception, " + e.getMessage(),e);
            return "";
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection; any Throwable,
     * such as a missing class or method, returns defaultValue instead.
     */
    private String readProperty(String key, String defaultValue) {
        String ret = null;
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            final Method method = clazz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            ret = (String) method.invoke(null, key);
        } catch (Throwable e) {
            ret = defaultValue;
            Log.w(TAG, "invoke get(" + key + ") failed("
                    + e.getClass().getSimpleName() + "): " + e.getMessage());
        }
        return ret;
    }

    private void setPreferencesString(Context context, String key, String value){
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pre = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key,value);
        // commit writes to disk before returning; this runs on background threads, not the main
        // thread.
        editor.commit();
    }


    private String getPreferencesString(Context context, String key){
        SharedPreferences pre = context.getSharedPreferences(PREFS, 0);
        // Returns "" when nothing has been stored yet.
        return pre.getString(key, "");
    }

    private void setPreferencesLong(Context context, String key, long value){
        SharedPreferences pre = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(key,value);
        editor.commit();
    }


    private long getPreferencesLong(Context context, String key){
        SharedPreferences pre = context.getSharedPreferences(PREFS, 0);
        // Returns 0 when no request time has been stored, which check2loadNet treats as long
        // expired.
        return pre.getLong(key, 0);
    }


}
