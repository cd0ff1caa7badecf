package com.android.serversdk;

import com.dalrira.magazine.network.http.OkHttpManager;

import okhttp3.HttpUrl;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the config server. conf is a JSON object whose resourceUrl names the path of the
 * config resource, e.g. {'resourceUrl':'api/list/'}. A request asks for one api (table) of an app
 * version, changed since lastModifyTime ("" for all), and returns the server's JSON.
 */
public class AppConf
{
    private static final String TAG = "AppConf";
    private static final String[] BASE_URL = {"https://conf.magazine.example/"};

    private String resourceUrl = "";
    private RestClient client;

    public AppConf(String conf)
    {
        try {
            resourceUrl = new JSONObject(conf).optString("resourceUrl", "");
        } catch (JSONException e) {
            Log.i(TAG, "Parse Conf Failed: " + conf);
        }

        try {
            client = new RestClient("", null, new String[] {OkHttpManager.serverUrl(HttpUrl.parse(BASE_URL[0])).toString()});
        } catch (Exception e) {
            Log.i(TAG, "Create RestClient Failed", e);
        }
    }

    /**
     * Blocks until the server answers. Returns null when the client could not be created or the
     * request failed.
     */
    public JSONObject getAppConfSync(String app, String version, String api, String lastModifyTime,
            Map<String, String> params)
    {
        if (client == null) {
            return null;
        }

        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("app", app);
        query.put("version", version);
        query.put("api", api);
        query.put("lastModifyTime", lastModifyTime);
        if (params != null) {
            query.putAll(params);
        }

        return client.Get(resourceUrl, query, null);
    }
}
