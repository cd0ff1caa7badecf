package com.dalrira.magazine.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.magazine.been.ToolAppInfo;
import com.dalrira.magazine.been.ToolConfig;
import com.dalrira.magazine.db.ToolConfigManager;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the tool menu config and replaces t_tool_config with it through ToolConfigManager,
 * then fetches the tool icons. Response: {"err_code":0, "data":[{"category", "position",
 * "pos_right", "icon_h", "icon_xh", "icon_xxh", "icon_xxxh", "apps":[{"name", "type", "intent",
 * "min_unlock_version"}]}]}; the icon of the screen's density becomes the row's image_url.
 */
public class ToolConfigProtocol extends BaseProtocol<ArrayList<ToolConfig>> {
    private static final String TAG = "ToolConfigProtocol";

    public ToolConfigProtocol(Context context) {
        super(context);
    }

    @Override
    public String get_data() {
        try {
            return getPublicParameter().toString();
        } catch (JSONException e) {
            Log.w(TAG, "get_data JSONException " + e);
        }
        return "[]";
    }

    @Override
    public String get_c() {
        return "toolconfig";
    }

    @Override
    public String get_a() {
        return "mgz";
    }

    /**
     * Returns null on a non-zero err_code or a malformed body, which BaseProtocol reports as a
     * failure and the stored config stays.
     */
    @Override
    public ArrayList<ToolConfig> paserJson(String json) {
        Log.d(TAG, "paserJson json = " + json);
        try {
            JSONObject jo = new JSONObject(json);
            int errcode = jo.getInt("err_code");
            if (errcode != 0) {
                errcode_deal(errcode);
                return null;
            }
            JSONArray data = jo.getJSONArray("data");
            ArrayList<ToolConfig> configs = new ArrayList<ToolConfig>();
            ArrayList<String> images = new ArrayList<String>();
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                ToolConfig config = new ToolConfig();
                config.setCategory(item.optString("category"));
                config.setPosition(item.optInt("position"));
                config.setPos_right(item.optInt("pos_right"));
                config.setIcon_h(item.optString("icon_h"));
                config.setIcon_xh(item.optString("icon_xh"));
                config.setIcon_xxh(item.optString("icon_xxh"));
                config.setIcon_xxxh(item.optString("icon_xxxh"));
                config.setImage_url(densityIcon(config));
                ArrayList<ToolAppInfo> apps = gson.fromJson(item.optString("apps", "[]"),
                        new TypeToken<ArrayList<ToolAppInfo>>() {}.getType());
                config.setAppInfos(apps != null ? apps : new ArrayList<ToolAppInfo>());
                configs.add(config);
                if (!TextUtils.isEmpty(config.getImage_url()) && !images.contains(config.getImage_url())) {
                    images.add(config.getImage_url());
                }
            }
            ToolConfigManager manager = ToolConfigManager.getInstance(mContext);
            if (!manager.addToolconfig(configs)) {
                return null;
            }
            manager.downloadToolsImage(images);
            return configs;
        } catch (Exception e) {
            Log.w(TAG, "paserJson Exception " + e);
        }
        return null;
    }

    private String densityIcon(ToolConfig config) {
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if (dpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            return config.getIcon_xxxh();
        } else if (dpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return config.getIcon_xxh();
        } else if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return config.getIcon_xh();
        }
        return config.getIcon_h();
    }

    @Override
    public String getKey() {
        return "toolconfig";
    }
}
