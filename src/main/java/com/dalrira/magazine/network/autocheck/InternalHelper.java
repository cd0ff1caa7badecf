/*
 * Gates and stores the detail "last time" value kept in Prefs under
 * Internals.LASTTIME_DETAIL_INTERNAL. isEnable requires both the Internals flag and a protocol
 * version of at least 4. lastTime reads the value with "0" as the default, putDetailLastTime
 * writes it, and clearDetailLastTime removes it, moving the removal off the main thread.
 */
package com.dalrira.magazine.network.autocheck;

import android.content.Context;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

public class InternalHelper {
    private static final String TAG = "InternalHelper";

    private InternalHelper(){}
    /**
     * With PROTOCAL_VERSION "4" this yields true; a non-numeric version makes parseInt throw, and
     * the result stays false.
     */
    public static boolean isEnable(){
        boolean isEnable = false;
        try {
            if (!Internals.isEnalbe) {
                return false;
            }
            int protocalVersionCode = Integer.parseInt(Internals.PROTOCAL_VERSION);
            if(protocalVersionCode >= 4){
                isEnable = true;
            }
        }catch (Exception e){}
        return isEnable;
    }

    /**
     * Gives "0" for a null context, a missing value or a read failure.
     */
    public static String lastTime(Context context){
        if(context == null){
            return "0";
        }
        NLog.d(TAG, "lastTime context packagename = %s", CommonUtil.getAppProcessName(context));
        try{
            return Prefs.getString(context, Internals.LASTTIME_DETAIL_INTERNAL, "0");
        }catch (Exception e){
            NLog.printStackTrace(e);
            return "0";
        }
    }

    public static void putDetailLastTime(Context context, String time){
        if(context == null){
            return;
        }
        Prefs.putString(context, Internals.LASTTIME_DETAIL_INTERNAL, time);
    }

    public static void clearDetailLastTime(final Context context){
        // Clearing is skipped when the feature is disabled, while putDetailLastTime writes
        // regardless of isEnable.
        if(context == null || !isEnable()){
            return;
        }
        NLog.d(TAG, "clearDetailLastTime begin...%s", CommonUtil.getAppProcessName(context));
        // On the main thread the removal is queued, so it may finish after this method returns; on
        // any other thread it runs inline.
        if(CommonUtil.isMainThread()){
            ThreadPoolUtil.execute(new TemplateRunnable<Context>(context) {
                @Override
                protected void doRun(Context context) {
                    Prefs.remove(context, Internals.LASTTIME_DETAIL_INTERNAL);
                }
            });
        }else{
            Prefs.remove(context, Internals.LASTTIME_DETAIL_INTERNAL);
        }
    }
}
