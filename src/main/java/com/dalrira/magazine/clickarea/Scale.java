/*
 * Turns a click-area scale factor into one float and stores it in Prefs, telling the system UI
 * when it changes. The factor comes either as JSON arrays (a header row of attribute names plus
 * data rows) or as a nested Bundle. Both handle overloads parse the input, then call
 * cacheAndNotify. That method range-checks the value and compares it with the stored one; only
 * when they differ does it write the value and post a ScaleChanged broadcast to the main thread.
 * Every method is static and the class cannot be instantiated.
 */
package com.dalrira.magazine.clickarea;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.NLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The scale click area tool.
 * Cache the factor parsed from a json array or a bundle.
 */
public class Scale {

    private final static String TAG = "CAHelper";

    /**
     * Keys and bounds shared with ScaleChanged. P_KEY_SCALE ("clickArea_scale") names both the
     * Prefs entry and the broadcast extra. DEFAULT_FACTOR is both the lower bound and the stored
     * default.
     */
    public interface Contants{
        float DEFAULT_FACTOR = 0;
        String CLICK_AREA = "clickArea";
        String P_KEY_SCALE = CLICK_AREA + "_scale";
        String TARGET_KEY = "scale";

    }

    private Scale(){
    }

    /**
     * Handle targets given as json arrays.
     * @param data Need check null and length.
     * @param attr Need check null.
     */
    public static void handle(Context context, JSONArray data, JSONArray attr) {
        if (context == null || data == null || attr == null) {
            NLog.w(TAG, "CA:handle(2):handle:params is missing!");
            return;
        }

        float scale = parse(data, attr);

        cacheAndNotify(context, scale);
    }

    /**
     * Handle targets given as a bundle.
     * @param bundle Need check null and length.
     */
    public static void handle(Context context,Bundle bundle,String key){

        if (context == null || bundle == null || TextUtils.isEmpty(key)) {
            NLog.w(TAG, "CA:handle(1):params is missing!");
            return;
        }

        // The factor data sits in a Bundle nested under key, not in bundle itself.
        Bundle data  = bundle.getParcelable(key);
        if(data == null){
            NLog.w(TAG, "CA:handle:can not find click area content!");
            return;
        }
        float scale = parse(data);
        cacheAndNotify(context, scale);
    }

    /**
     * Cache values, if need to change values, will notify systemui.
     * @param scale Need to be between 0.0f and 0.6f inclusive.
     */
    private static void cacheAndNotify(Context context,float scale){

        if( context == null ){
            return;
        }
        // The accepted range is 0 to 0.6 inclusive. For example, 0.8 is logged and dropped,
        // leaving the stored value and the system UI untouched.
        if(scale < Contants.DEFAULT_FACTOR || scale > 0.6f ){
            NLog.w(TAG,"CA:cacheAndNotify not support you factor = %f",scale);
            return;
        }
        // Parse failures return 0, the same as the default, so with nothing stored they cause no
        // write. With 0.3 stored, a failed parse writes 0 and broadcasts.
        float old_scale = Prefs.getFloat(context, Contants.P_KEY_SCALE, Contants.DEFAULT_FACTOR);
        if(scale != old_scale){
            Prefs.putFloat(context,Contants.P_KEY_SCALE,scale);
            scaleChanged(context,scale);
        }
    }

    /**
     * Notify systemui, scale has changed. Posted to the main thread.
     */
    private static void scaleChanged(Context context,float scale){

        if( context == null ){
            return;
        }
        // Posting through a main-looper Handler makes the broadcast run on the main thread,
        // whatever thread called handle.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ScaleChanged(context,scale));
    }

    /**
     * Parse json arrays; the last valid scale wins.
     */
    private static float parse(JSONArray data,JSONArray attr){

        float scale = 0f;
        if(data == null || data.length() < 0) {
            NLog.w(TAG,"CA:parse:params is missing!");
            return scale;
        }
        NLog.d(TAG,"CA:parse:data = %s",data.toString());
        // attr is the header row; the scale column found there is then read from every data row.
        int index_scale = findIndex(attr);
        if(index_scale < 0 ){
            NLog.w(TAG,"CA:parse:attr list can not find scale key!");
            return scale;
        }
        final int length = data.length();

        // Each row that yields a number overwrites scale, so the last parsable row wins. For
        // example, rows ["0.2"], ["x"], ["0.4"] give 0.4. A row whose column is missing or not
        // numeric keeps the earlier value.
        for(int i=0;i<length;i++){
            Object object = null;
            try {
                JSONArray target = (JSONArray) data.get(i);
                object = target.get(index_scale);
                if( null == object ){
                    continue;
                }
            }catch(JSONException e){
                NLog.w(TAG,"JSONException ",e);
                continue;
            }
            try {
                scale = Float.parseFloat(object.toString());
            }catch (NumberFormatException e){
                NLog.w(TAG,"NumberFormatException ",e);
                continue;
            }
            NLog.d(TAG,"CA:parse:factor(2) = %f ",scale);
        }

        return scale;
    }

    /**
     * Find index for click area key.
     */
    private static int findIndex(JSONArray tittle){

        // -1 means there is no scale column, which makes parse return 0.
        if( tittle == null || tittle.length() <= 0 ){
            NLog.w(TAG,"CA:findIndex:attr is missing!");
            return -1;
        }
        NLog.d(TAG,"CA:findIndex:attr = %s ",tittle.toString());
        final int length = tittle.length();
        for(int i=0;i<length;i++){
            Object object = null;
            try {
                object = tittle.get(i);
            }catch(JSONException e){
                NLog.w(TAG,"find index JSONException:",e);
            }

            if(object != null) {
                String name = object.toString();
                // The match is exact and case-sensitive against "scale", and the first match wins.
                if (!TextUtils.isEmpty(name) && name.equals(Contants.TARGET_KEY)) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Parse bundle click area content.
     */
    private static float parse(Bundle clickArea){
        float scale = 0f;

        if( clickArea == null ){
            NLog.w(TAG,"CA:parse:bundle params is missing!");
            return scale;
        }
        NLog.d(TAG,"CA:parse:bundle = %s",clickArea);
        // mode is only logged; it does not affect the result.
        String mode = clickArea.getString("mode");
        NLog.d(TAG,"CA:mode = %s",(TextUtils.isEmpty(mode))?"":mode);
        Parcelable[] content = clickArea.getParcelableArray("data");
        if(content == null || content.length == 0) {
            NLog.w(TAG,"CA:parse:data array is missing or empty!");
            return scale;
        }
            NLog.d(TAG,"CA:parse:length = %d ",content.length);
        for( Parcelable item: content){
            if( item instanceof Bundle){
                // An item without a "scale" string reads as "0" and so overwrites an earlier
                // factor with 0. Non-Bundle items and unparsable strings are skipped, keeping the
                // last good value.
                String key = ((Bundle) item).getString("scale","0");
                try {
                    scale = Float.parseFloat(key);
                }catch (NumberFormatException e){
                    NLog.w(TAG,"NumberFormatException",e);
                    continue;
                }
                NLog.d(TAG,"CA:parse:factor(1) = %f ",scale);
            }
        }
        return scale;
    }
}
