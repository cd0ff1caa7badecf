/*
 * Reads the category-list ad setting that AdConfigHelper stores in AdPrefs under category_list_ad,
 * using AdDefault.CATEGORY_LIST_AD when nothing was saved. Gson turns the JSON into an
 * ItemAdEntry.
 */
package com.dalrira.magazine.network.config.ad;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.sp.AdPrefs;

public class AdConfigCategoryHelper {

    private static final String TAG = "AdConfigCategoryHelper";

    @Nullable
    @WorkerThread
    public static ItemAdEntry getItemAd(Context context) {
        if (context == null) {
            NLog.d(TAG, "#getItemAd context is null");
            return null;
        }
        final String value = AdPrefs.get().getString(context, AdConfigHelper.ATTR_CATEGORY_LIST_AD,
                        AdDefault.CATEGORY_LIST_AD);

        NLog.d(TAG, "ad_config category item %s", value);
        // AdConfigHelper.save writes CLOSE for an empty config value, and that case yields null
        // instead of an entry.
        if (AdDefault.isClose(value)) {
            NLog.d(TAG, "config center close ad category item ad");
            return null;
        }

        return new Gson().fromJson(value, ItemAdEntry.class);
    }
}
