/*
 * Picks the native ad settings for a sid from a JSON array. The array is stored in AdPrefs under
 * the native detail or native detail image name, with AdDefault.NATIVE_DETAIL_AD used when nothing
 * is stored. Each element is mapped to a NativeDetailAdEntry, and the first whose sid matches is
 * returned. Failing a match, the last sid 0 element is returned, or else the first element. A
 * stored CLOSE returns null.
 */
package com.dalrira.magazine.network.config.ad;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.sp.AdPrefs;

public class AdConfigNativeDetailHelper {

    private static final String TAG = "AdConfigNativeDetailHelper";

    @Nullable
    @WorkerThread
    public static NativeDetailAdEntry getNativeDetailAd(Context context) {
        // sid 0 selects the first sid 0 element directly, since it matches before the fallback
        // rules apply.
        return getNativeDetailAd(context, 0);
    }

    @Nullable
    @WorkerThread
    public static NativeDetailAdEntry getNativeDetailAd(Context context, int sid) {
        return getNativeAd(context, sid, AdConfigHelper.ATTR_NATIVE_DETAIL_AD);
    }

    @Nullable
    @WorkerThread
    public static NativeDetailAdEntry getNativeDetailImageAd(Context context, int sid) {
        return getNativeAd(context, sid, AdConfigHelper.ATTR_NATIVE_DETAIL_IMAGE_AD);
    }

    @Nullable
    @WorkerThread
    private static NativeDetailAdEntry getNativeAd(Context context, int sid, String key) {
        NLog.d(TAG, "#getNativeAd key: %s", key);
        if (context == null) {
            return null;
        }
        int sidVal = sid;
        String value = AdPrefs.get().getString(context, key, AdDefault.NATIVE_DETAIL_AD);
        NLog.d(TAG, "ad_config native ad %s", value);
        if (AdDefault.isClose(value)) {
            NLog.d(TAG, "config center close ad native detail");
            return null;
        }
        NativeDetailAdEntry result = null;
        final Gson gson = new Gson();
        NLog.d(TAG, "ad data %s", value);
        try {
            NativeDetailAdEntry temp;
            // A value that is not a JSON array throws and returns null. An element that fails to
            // map ends the loop, keeping whatever was chosen so far.
            JsonArray jsonArray = new JsonParser().parse(value).getAsJsonArray();
            for (JsonElement jsonElement: jsonArray) {
                temp = gson.fromJson(jsonElement, NativeDetailAdEntry.class);
                if (temp == null) {
                    continue;
                }
                // With the default array, sid 25 matches the second element and stops. sid 7
                // matches neither, so the sid 0 element is returned.
                if (temp.getSid() == sidVal) {
                    result = temp;
                    NLog.d(TAG, "hit entry: %s", temp);
                    break;
                }
                // sid 0 is the default entry; otherwise keep the first one found
                if (temp.getSid() == 0) {
                    // A later sid 0 element replaces an earlier non-zero fallback, and also
                    // replaces an earlier sid 0 element.
                    result = temp;
                    NLog.d(TAG, "set default entry: %s", temp);
                } else if (result == null) {
                    result = temp;
                    NLog.d(TAG, "set first entry: %s", temp);
                }
            }

        } catch (Exception e) {
            NLog.d(TAG, "#getNativeDetailAd e: %s", e.getMessage());
        }
        return result;
    }
}
