/*
 * Listens for Wi-Fi network-state broadcasts and, 10 seconds after a connection is reported,
 * starts the upgrade download if Wi-Fi is available. If it is not, the check retries every 15
 * minutes. One Runnable per receiver is created lazily and reused, and it is removed before each
 * post, so repeated broadcasts replace the pending check instead of adding another.
 */
package com.dalrira.magazine.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dalrira.magazine.download.BackgroundHandler;
import com.dalrira.magazine.download.Utilities;
import com.dalrira.magazine.utils.NLog;

/**
 * 网络监听类.
 */

public class WifiConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "Upgrade_wifiReceiver";
    /**
     * Created on the first matching broadcast and captures that broadcast's context for all later
     * runs.
     */
    Runnable handlerRunnable;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            try {
                createHandlerRunnable(context);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Disconnect states are ignored, and they do not cancel a check that is already
                // pending.
                if (networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo
                        .getState())) {
                    //延迟10秒后检测wifi
                    BackgroundHandler.remove(handlerRunnable);
                    BackgroundHandler.postDelayed(handlerRunnable, 10 * 1000);
                }
            } catch (Throwable e) {
                NLog.e(TAG, "onReceive: ", e);
            }

        }
    }

    private void createHandlerRunnable(final Context context){
        if (handlerRunnable == null) {
            handlerRunnable = new Runnable() {
                @Override
                public void run() {
                    boolean wifiAvailable = Utilities.isWifiAvailable(context);
                    NLog.d(TAG, "onReceive: wifiAvailable=" + wifiAvailable);
                    if (wifiAvailable ) {
                        UpgradeManager.getInstance().startDownloadAndInstallNoThrow(context);
                    } else {
                        //延迟15分钟 检测wifi连接失败的网络
                        BackgroundHandler.remove(handlerRunnable);
                        // 900,000 ms is 15 minutes; the check keeps rescheduling itself until
                        // Wi-Fi is available.
                        BackgroundHandler.postDelayed(handlerRunnable, 900000L);
                    }
                }
            };
        }
    }

}
