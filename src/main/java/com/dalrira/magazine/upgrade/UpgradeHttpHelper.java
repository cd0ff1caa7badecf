/*
 * Fetches the upgrade configuration over HTTP and stores it. requestGet builds query parameters
 * from the app's version, channel and the previous config, and queues the request through
 * OkHttpManager. A response is accepted only when err_code is 0 and the data object holds at least
 * five fields; it is then mapped to an UpgradeConfigBean with Gson and saved to preferences. Only
 * after a successful save does it report "get_new_task", and it also starts download and install
 * when the upgrade_wifi_auto preference is set.
 */
package com.dalrira.magazine.upgrade;

import android.content.Context;

import com.google.gson.Gson;
import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.network.http.OkHttpCallback;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.UserID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Http request.
 */
class UpgradeHttpHelper {
    private static final String TAG = "Upgrade_HttpHelper";
    private static final String CONFIG_URL = "https://upgrade.example/mgz/upgrade";

    /**
     * Construction.
     */
    public UpgradeHttpHelper() {
    }

    /**
     * Http request.
     *
     * @param context    The context
     * @param configBean The information obtained from the last request
     */
    public void requestGet(final Context context, UpgradeConfigBean configBean) {
        Map<String, String> params = this.getRequestParamter(context, configBean);
        // Returns at once; the outcome is handled only in the callbacks, and a failure is just
        // logged with nothing retried.
        OkHttpManager.getInstance().equeueRequest(0, CONFIG_URL, params, new OkHttpCallback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                super.onFailure(call, exception);
                NLog.e(TAG, "onFailure: ", exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String body = response.body().string();
                NLog.e(TAG, "onResponse: body=" + body);

                try {
                    JSONObject jo = new JSONObject(body);

                    // getInt throws when err_code is missing or not a number, which the catch
                    // below logs; a non-zero code leaves the stored config unchanged.
                    int errorCode = jo.getInt("err_code");
                    if (errorCode == 0) {
                        JSONObject info = jo.getJSONObject("data");
                        if (info == null) {
                            NLog.e(TAG, "onResponse: jsonObject == null");
                            return;
                        }

                        int length = info.length();
                        NLog.d(TAG, "onResponse:length=" + length);
                        // Fewer than five fields in data is treated as an incomplete config and
                        // nothing is saved.
                        if (length < 5) {
                            NLog.d(TAG, "onResponse: data abnormal");
                            return;
                        }

                        String json = info.toString();
                        NLog.d(TAG, "onResponse: json=" + json);

                        Gson gson = new Gson();
                        UpgradeConfigBean appUpdateBena = gson.fromJson(json, UpgradeConfigBean.class);
                        NLog.d(TAG, "onResponse: appUpdateBena=" + appUpdateBena);

                        // Later code runs only when the save succeeds, so a failed save neither
                        // starts a download nor reports a new task.
                        boolean saveResult = UpgradeConfigBean.saveToPreference(context, appUpdateBena);
                        if (saveResult) {
                            // The automatic download is off unless upgrade_wifi_auto was stored as
                            // true.
                            if (PrefAccessor.getBoolean(context, "sp_upgrade", "upgrade_wifi_auto", false)) {
                                UpgradeManager.getInstance().startDownloadAndInstallNoThrow(context);
                            }
                            UpgradeManager.getInstance().report(context, "get_new_task");
                        }
                    }
                } catch (Exception e) {
                    NLog.e(TAG, "onResponse: ", e);
                }
            }
        });
    }

    /**
     * get request parameters.
     *
     * @param context    The context
     * @param configBean The information obtained from the last request
     * @return The request parameters
     */
    private Map<String, String> getRequestParamter(Context context, UpgradeConfigBean configBean) {

        Map<String, String> params = new HashMap<>(1);
        // Every request carries OS version, app version name and code, channel and m1, whatever
        // the previous config.
        params.put("os_ver", UserID.os_ver);
        params.put("version_name", Settings.getVersionName(context));
        params.put("version_code", String.valueOf(Settings.getVersionCode(context)));
        params.put("channel", Settings.getChanel());
        params.put("m1", Settings.getM1(context));

        // With no previous config, task_id and gray_id default to "1" and status is left out.
        if (configBean != null) {

            params.put("task_id", String.valueOf(configBean.getTaskid()));
            params.put("gray_id", String.valueOf(configBean.getGrayid()));
            params.put("status", String.valueOf(configBean.getStatus()));
        } else {
            params.put("task_id", "1");
            params.put("gray_id", "1");
        }
        return params;
    }

}
