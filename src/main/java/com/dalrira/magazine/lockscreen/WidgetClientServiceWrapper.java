/*
 * Wraps an IWidgetClientService so that each forwarded callback catches any Exception, logs it and
 * returns false instead of throwing; true means the call completed. onStartListening also reports
 * a modules_request event naming the package of the intent's component before forwarding. The
 * intent and context are used only for that report.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dalrira.magazine.lockscreen.libraries.IWidgetClientService;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;

import java.util.HashMap;

public class WidgetClientServiceWrapper {

    private static final String TAG = "Wgt.IWidgetClientServiceWrapper";
    private final IWidgetClientService mService;
    private Intent mIntent;
    private Context mContext;

    public WidgetClientServiceWrapper(IWidgetClientService service, Intent intent, Context context) {
        mService = service;
        mIntent = intent;
        mContext = context;
    }

    public IBinder asBinder() {
        return mService.asBinder();
    }

    public boolean onWidgetAdded() {
        try {
            Log.d(TAG, "onWidgetAdded");
            mService.onWidgetAdded();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Caught exception from WidgetService", e);
            return false;
        }
    }

    public boolean onWidgetRemoved() {
        try {
            mService.onWidgetRemoved();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Caught exception from WidgetService", e);
            return false;
        }
    }

    public boolean onStartListening() {
        try {
            Log.d(TAG, "onStartListening");
            // The report is sent before the service call, so it goes out even if onStartListening
            // then throws. An exception from reporting itself also yields false, since it sits
            // inside the same try.
            event();
            mService.onStartListening();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Caught exception from WidgetService", e);
            return false;
        }
    }

    /**
     * 上报当前开始显示的组件包名
     */
    private void event(){
        // Skipped when the intent or its component is null, so an intent without an explicit
        // component reports nothing.
        if (mIntent != null && mIntent.getComponent() != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("request", mIntent.getComponent().getPackageName());
            ReportUtils.getInstance(mContext).onEvent("modules_request", map);
        }
    }

    public boolean onStopListening() {
        try {
            mService.onStopListening();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Caught exception from WidgetService", e);
            return false;
        }
    }

    public boolean onUpdate() {
        try {
            mService.onUpdate();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Caught exception from WidgetService", e);
            return false;
        }
    }

    public IWidgetClientService getService() {
        return mService;
    }
}
