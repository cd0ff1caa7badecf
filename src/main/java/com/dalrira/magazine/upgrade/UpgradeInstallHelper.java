/*
 * Decides, when an upgrade is pending, whether to install an APK that is already on disk or to
 * download one first, and gates the download on network type. startDownlaodAndInstanll installs
 * when UpgradeManager reports both an upgrade and an existing APK; otherwise
 * checkNetworkAndDownload downloads at once on Wi-Fi, or on mobile data shows a warning dialog. In
 * that dialog, confirm downloads anyway and cancel registers a WifiConnectionReceiver to wait for
 * Wi-Fi. The receiver field is shared by the synchronized register and unregister methods, and
 * each download task unregisters it after startDownload returns.
 */
package com.dalrira.magazine.upgrade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.WindowManager;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.download.Utilities;
import com.dalrira.magazine.upgrade.utils.DownloadUtil;
import com.dalrira.magazine.upgrade.utils.PackageInstallUtil;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

/**
 * 安装帮助类.
 */
class UpgradeInstallHelper {

    private static final String TAG = "Upgrade_InstallHelper";

    /**
     * Non-null while a receiver is registered; registerWifiReceiver checks it to avoid registering
     * twice.
     */
    private WifiConnectionReceiver mWifiReceiver;
    /**
     * Holds the last dialog built, so a copy that is still showing can be closed before a new one
     * replaces it.
     */
    private QKAlertDialog mDataWarningDialog;

    /**
     * Null context or bean is only logged; a null bean skips the download path.
     */
    public void startDownlaodAndInstanll(final Context context, UpgradeConfigBean appUpdateBean) {
        // A null context is only logged, and execution continues with it passed on to the
        // UpgradeManager checks.
        if (context == null) {
            NLog.e(TAG, "startDownlaodAndInstanll: context is null");
        }
        if (appUpdateBean == null) {
            NLog.d(TAG, "startDownlaodAndInstanll: appUpdateBean is null");
        }
        // Installing takes priority: both an upgrade and an existing APK are needed, and an
        // upgrade with no APK yet falls through to the download branch.
        if (UpgradeManager.getInstance().checkHasUpgrade(context)
                && UpgradeManager.getInstance().checkApkExit(context)) {
            InstallApp(context);
        } else if (appUpdateBean != null) {
            checkNetworkAndDownload(context, appUpdateBean);
        }
    }

    private void checkNetworkAndDownload(Context context, UpgradeConfigBean appUpdateBean) {
        // With no network nothing is scheduled and no receiver is registered, so the download
        // happens only if a later call retries.
        if (!Utilities.isNetworkAvailable(context)) {
            NLog.d(TAG, "checkNetworkAndDownload: no network");
            return;
        }
        if (Utilities.isWifiAvailable(context)) {
            downloadAPK(context, appUpdateBean.getApk_url());
        } else {
            NLog.d(TAG, "checkNetworkAndDownload: is Mobile network");
            // On mobile data the download waits for the user's choice in the dialog, and the popup
            // is reported as shown.
            getDataWarningDialog(context, appUpdateBean).show();
            UpgradeManager.getInstance().report(context, "network_popup_show");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void InstallApp(Context context) {
        // The bean's apk_url is not passed here; the install path comes from whatever
        // getPathFromUrl returns for this argument.
        String pathFile = UpgradeManager.getInstance().getPathFromUrl(context, "");
        PackageInstallUtil.installApkAsync(context, pathFile);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadAPK(final Context context, final String url) {
        NLog.d(TAG, "downloadAPK: START");
        // The download runs on a pool thread, and the receiver is unregistered after startDownload
        // returns, so a download triggered by Wi-Fi stops the listening for network changes.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                DownloadUtil.getInstance().startDownload(context, url);
                unRegisterWifiReceiver(context);
            }
        });
    }

    private QKAlertDialog getDataWarningDialog(final Context context,
            UpgradeConfigBean appUpdateBean) {
        // Closes a previous warning dialog that is still showing so two are not stacked.
        if (mDataWarningDialog != null && mDataWarningDialog.isShowing()) {
            Utils.closeDialog(mDataWarningDialog);
        }
        // Copied into a final local so the anonymous positive-button listener can capture it.
        final UpgradeConfigBean appUpdateBean1 = appUpdateBean;
        QKAlertDialog dialog = new QKAlertDialog.Builder(context, 5)
                .setTitle(R.string.upgrade_network_dialog_title)
                .setMessage(R.string.upgrade_network_dialog_content)
                .setNegativeButton(R.string.upgrade_network_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel means wait for Wi-Fi: the registered receiver later
                                // starts the download through UpgradeManager once Wi-Fi connects.
                                UpgradeManager.getInstance().report(context, "network_popup_wifi");
                                registerWifiReceiver(context);
                            }
                        })
                .setPositiveButton(R.string.upgrade_tip_dialog_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                UpgradeManager.getInstance()
                                        .report(context, "network_popup_upgrade");
                                // Confirm downloads over mobile data right away.
                                downloadAPK(context, appUpdateBean1.getApk_url());
                            }
                        })
                .create();
        // A non-Activity context has no window token, so the window type is set from
        // CommonUtil.getWindowType, based on TYPE_KEYGUARD_DIALOG.
        if (!(context instanceof Activity)) {
            dialog.getWindow()
                    .setType(
                            CommonUtil.getWindowType(context,
                                    WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG));
        }
        mDataWarningDialog = dialog;
        return mDataWarningDialog;
    }

    /**
     * Synchronized because unregistering runs on a pool thread while registering runs from a
     * dialog click.
     */
    private synchronized void registerWifiReceiver(Context context) {
        NLog.d(TAG, "registerWifiReceiver: ");
        if (mWifiReceiver != null) {
            NLog.d(TAG, "registerWifiReceiver: registered ");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        try {
            mWifiReceiver = new WifiConnectionReceiver();
            context.registerReceiver(mWifiReceiver, filter);
        } catch (Throwable e) {
            NLog.e(TAG, "registerWifiReceiver: ", e);
        }
    }

    private synchronized void unRegisterWifiReceiver(Context context) {
        if (mWifiReceiver != null) {
            NLog.d(TAG, "unRegisterWifiReceiver: ");
            try {
                // The field is cleared only after a successful unregister, so a failed attempt
                // leaves it set.
                context.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            } catch (Throwable e) {
                NLog.e(TAG, "unRegisterWifiReceiver: ", e);
            }
        }
    }
}
