/*
 * Stores the Reaper ad data that ReaperManager fetches. The ad list is kept as JSON in reaper.json
 * under the reaper cache directory, and the response timestamp in the lockscreen DPreference
 * store. getReaperFromLocation reads the file back through DBUtil.
 */
package com.dalrira.magazine.cards.Reaper;

import android.content.Context;

import com.google.gson.Gson;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReaperHelper {
    private static final String TAG = "ReaperManager";
    private static final String REAPER_TIME_TEMP = "reaperTimeStamp";
    private static final String WIDGET_SETTING = "lockscreen_reaper";
    private static final String LOCK_SCREEN = "lockscreen";

    public static void updateReaperTimeStamp(Context context, long timeStamp) {
        DPreference dPreference = new DPreference(context, LOCK_SCREEN);
        dPreference.setPrefLong(REAPER_TIME_TEMP, timeStamp);
    }

    public static long getReaperTimeStamp(Context context) {
        DPreference dPreference = new DPreference(context, LOCK_SCREEN);
        return dPreference.getPrefLong(REAPER_TIME_TEMP, 0);
    }

    public static void updateReaper(Context context, ReaperAd reaperAd) {
        updateReaper(context, reaperAd.data);
        // The timestamp is saved even when the list was empty and no file was written.
        updateReaperTimeStamp(context, reaperAd.timestamp);
    }

    public static void updateReaper(Context context, List<ReaperAd.DataBean> data) {
        // A null or empty list leaves any existing file untouched, so the older ads stay readable.
        if (!CollectionUtils.isEmpty(data)) {
            File dir = FileUtil.getCacheDir(context, "reaper");
            if (dir == null) return;
            File reaperFile = new File(dir, "reaper.json");
            // The file is deleted and created again before writing. If createNewFile returns false
            // or throws, nothing is written and the old content is already gone.
            if (reaperFile.exists()) {
                reaperFile.delete();
            }
            boolean createFlag= false;
            try {
                createFlag=reaperFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (createFlag) {
                Log.d(TAG,"reaperFile.getAbsolutePath() = "+ reaperFile.getAbsolutePath());
                // The list is serialised with Gson as a JSON array of DataBean objects.
                FileUtil.writeFileFromString(reaperFile, new Gson().toJson(data));
            }
        }
    }

    public static String getReaperFromLocation(Context context) {
        File dir=FileUtil.getCacheDir(context, "reaper");;
        File reaperFile = new File(dir, "reaper.json");
        if (reaperFile.exists()) {
            // Returns null while no file has been written.
            return DBUtil.readJsonArray(context, reaperFile.getAbsolutePath());
        }
        return null;
    }
}
