/*
 * Gates turning the magazine on behind a mobile-data check. start() opens it straight away when
 * MobileDataWarning already allows mobile data. Otherwise it launches this activity, which shows
 * the warning dialog over the lock screen. The dialog's first callback runs openMgz, sets
 * RESULT_OK and finishes 500 ms later; the second callback only finishes. openMgz sets the
 * magazine flag, calls a content provider method, then asks MagazineIntentService to open the
 * magazine.
 */
package com.dalrira.magazine.activity.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dalrira.magazine.R;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

public class NetAuthActivity extends Activity {
    private static final String TAG = "NetAuthActivity";

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this window appear above the keyguard, so the dialog can be answered without
        // unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_net_auth);

        MobileDataWarning.getInstance(this).showWarningDialog(
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        openMgz(NetAuthActivity.this);
                        setResult(RESULT_OK);

                        // The finish is posted 500 ms after the service request rather than run
                        // directly inside the callback.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    private static void openMgz(@NonNull Context context) {
        NLog.d(TAG, "openMgz");

        Utils.setMagazineOn(context, true);
        // 设置遵循屏下的属性
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("enable_lockscreen_type", 1);
            // A failure of this provider call is only logged, so the flag set above and the
            // service start below still happen.
            context.getContentResolver().call(Uri.parse("content://com.dalrira.android.provider.show"),
                    "enable_lockscreen", "", bundle);

        } catch (Exception e) {
            com.dalrira.magazine.utils.Log.d(TAG, "click mOpenButton e:" + e);
        }

        // The service receives this action plus the boolean "openMgz" extra, started from whatever
        // context was passed in.
        Intent intent = new Intent(context, MagazineIntentService.class);
        intent.setAction("com.dalrira.magazine.action_open_mgz");
        intent.putExtra("openMgz", true);
        context.startService(intent);
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }

        // When mobile data is already allowed, no UI is shown and the magazine opens directly from
        // the given context.
        if (MobileDataWarning.getInstance(context).allowUseMobileData()) {
            openMgz(context);

            return;
        }

        // NEW_TASK is needed because the context may not be an activity; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        context.startActivity(new Intent(context, NetAuthActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
