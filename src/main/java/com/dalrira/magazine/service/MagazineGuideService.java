/*
 * A bound service that only records use. Binding reports a "mgz_binded" event whose "from" value
 * comes from the intent. Each AIDL `call` logs its arguments with the caller's pid and process
 * name, and reports that process in a "mgz_binded_call" event. Nothing else is done with the
 * method, argument or bundle.
 */
package com.dalrira.magazine.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalrira.magazine.aidl.IMagazineAidlInterface;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;

public class MagazineGuideService extends Service {

    private static final String TAG = "MagazineGuideService";

    private IMagazineAidlInterface.Stub mBinder = new IMagazineAidlInterface.Stub() {

        @Override
        public void call(String method, String arg, Bundle bundle) throws RemoteException {
            // `getCallingPid` identifies the remote caller only while this binder call is being
            // handled.
            int pid = getCallingPid();
            String processName = CommonUtil.getProcessName(MagazineGuideService.this, pid);
            Log.d(TAG, "binder call method:" + method + " arg:" + arg + " pid:" + pid + " processName:" + processName);

            EventReporter.report(MagazineGuideService.this,
                    new Event.Builder("mgz_binded_call")
                            .addAttrs("process", processName)
                            .build());
        }
    };

    public MagazineGuideService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        EventReporter.report(MagazineGuideService.this,
                new Event.Builder("mgz_binded")
                        .addAttrs("from", getFrom(intent))
                        .build());

        return mBinder;
    }

    /**
     * Example: a null intent gives "intent is null", a missing or empty "from" extra gives
     * "GiftBox", and any exception while reading gives "error!".
     */
    private String getFrom(Intent intent) {
        try {
            if (intent == null) return "intent is null";
            String from = intent.getStringExtra("from");
            if (TextUtils.isEmpty(from)) {
                return "GiftBox";
            } else {
                return from;
            }
        } catch (Exception e) {
            return "error!";
        }
    }
}
