package com.dalrira.magazine.lock;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.magazine.keyguard.MagazineLockscreenService;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.utils.NLog;

/**
 * The magazine lockscreen hosted by the in-app lock screen activity instead of the system
 * keyguard. The activity stands in for the host: the magazine is inflated in it with its own
 * clock and date (UnloadImp), and an unlock request dismisses the keyguard and finishes it.
 */
public class AModeService extends MagazineLockscreenService {
    private static final String TAG = "AModeService";
    private static final int MSG_F2W_UNLOCK = 1;

    private final Activity mActivity;

    public AModeService(Activity activity) {
        mActivity = activity;
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_F2W_UNLOCK) {
                    NLog.d(TAG, "unlock");
                    MagazineKeyguardHelper.dismissKeyguard(mActivity, null);
                    return true;
                }
                return false;
            }
        });
        onInit(activity, handler, VERSION, null);
    }

    @Override
    public IMagazine findMgz() {
        return new UnloadImp();
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
