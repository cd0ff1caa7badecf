/*
 * Adds an incremental "last_time" cursor to image loading when InternalHelper reports the internal
 * protocol as enabled. getFeatureParams then sends the stored last time and the protocol version
 * instead of the parent's parameters. paserJson stores the server's last_time after err_code 0,
 * and clears the stored value on a null response or a nonzero code, so the next request starts
 * again from "0". With the switch off, both methods defer to the parent.
 */
package com.dalrira.magazine.network.autocheck;

import android.content.Context;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.network.GetImgProtocol;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalDetailLoader extends GetImgProtocol {
    private static final String TAG = "InternalDetailLoader";

    public InternalDetailLoader(Context context) {
        super(context);
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        try {
            if (!InternalHelper.isEnable()) {
                return super.getFeatureParams();
            }
            // The capacity of 1 is only an initial size; the map grows to hold both entries.
            HashMap<String, String> params = new HashMap<String, String>(1);
            // This is "0" when nothing is stored yet, as returned by InternalHelper.lastTime.
            params.put("last_time", InternalHelper.lastTime(mContext));
            params.put("v", Internals.PROTOCAL_VERSION);
            return params;
        }catch (Exception e){
            // On any failure the parent's parameters are sent, not a partly filled map.
            NLog.printStackTrace(e);
        }
        return super.getFeatureParams();
    }

    @Override
    public String paserJson(JSONObject jsonObject) throws JSONException {
        if (!InternalHelper.isEnable()) {
            return super.paserJson(jsonObject);
        }
        if (jsonObject == null) {
            InternalHelper.clearDetailLastTime(mContext);
            return super.paserJson(jsonObject);
        }

        // getInt throws JSONException when err_code is missing, and that propagates to the caller
        // with the stored time left unchanged.
        int err_code = jsonObject.getInt("err_code");
        NLog.d(TAG, "err_code = %d ", err_code);
        if (err_code != 0) {
            //如果非0则最后更新时间设置为空
            InternalHelper.clearDetailLastTime(mContext);
            return super.paserJson(jsonObject);
        }else{
            //如果为0则更新最后更新时间
            putLastUpTime(jsonObject);
        }
        return super.paserJson(jsonObject);
    }

    /**
     * Writes last_time on a ThreadPoolUtil worker, so paserJson can return before the value is
     * saved. If the key is missing, the previous time is left in place. The value goes through
     * getLong and is written back as a decimal string, so 1234 is stored as "1234".
     */
    private void putLastUpTime(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try{
            ThreadPoolUtil.execute(new TemplateRunnable<JSONObject>(jsonObject) {
                @Override
                protected void doRun(JSONObject jsonObject) {
                    try {
                        if (!jsonObject.has("last_time")) {
                            NLog.w(TAG, "There are not contains key:last_time!");
                            return;
                        }
                        long last_time = jsonObject.getLong("last_time");
                        // The outer loader's mContext is used here; the runnable's own argument is
                        // the response object.
                        InternalHelper.putDetailLastTime(InternalDetailLoader.this.mContext, String.valueOf(last_time));
                    }catch(Exception e){
                        NLog.printStackTrace(e);
                    }
                }
            });
        }catch(Exception e){
            NLog.printStackTrace(e);
        }
    }
}
