/*
 * init turns the given context into the application context and schedules its work on
 * ThreadPoolUtil only when it is called on the main thread; from any other thread it returns
 * without scheduling anything.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.content.Context;

import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.ThreadPoolUtil;

public class ReaperApiHelper {

    private static final String TAG = "ReaperApiHelper";

    private static final String REAPER_APP_ID = "YOUR_APP_ID";
    private static final String REAPER_APP_KEY = "YOUR_APP_KEY";
    private static final String REAPER_LOG_SWITCH = "LOG_SWITCH";

    public static void init(Context context) {
        final Context appCtx = ContextHelper.getApplicationContext(context);
        if (ThreadPoolUtil.isMainThread()) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
