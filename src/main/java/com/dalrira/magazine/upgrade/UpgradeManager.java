/*
 * Singleton that coordinates the upgrade flow: throttled config requests, the upgrade tip dialog,
 * delegation of download and install, and event reporting. It delegates config, path, APK and
 * task-id lookups to UpgradeData, HTTP requests to UpgradeHttpHelper and downloading to
 * UpgradeInstallHelper. showUpgradeTip passes a chain of gates before showing UpgradeTipDialog: a
 * 5-second debounce, a 10-minute gap since the last show, a persisted limit of three dismissals, a
 * persisted next-show time, an existing APK (which is installed instead), a locked screen and no
 * open dialog. On dismiss, the result is written to the "sp_upgrade" preferences, which feed those
 * gates on the next call.
 */
package com.dalrira.magazine.upgrade;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.upgrade.weight.UpgradeTipDialog;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

/**
 * 升级管理者.
 */

public class UpgradeManager {

    private static final String TAG = "Upgrade_Manager";

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long INTERVAL_10_MINUTE = 10 * 60 * 1000;
    private static final long INTERVAL_5_SECOND = 5 * 1000;

    /**
     * State of the dialog's checkbox: reset to true for each new dialog and saved as
     * upgrade_wifi_auto on dismiss.
     */
    private boolean mIsChecked = true;
    /**
     * Starts at 0, so the first request in a process always passes the 10-minute check.
     */
    private long mRequestLastTime = 0;
    /**
     * Set once the persisted dismissal count reaches three; only refreshUpgradeConfig clears it.
     */
    private boolean mTipComplete = false;
    /**
     * Time the dialog was last actually shown; drives the 10-minute gate.
     */
    private long mShowedTipLastTime = 0;
    /**
     * Time of the last call that passed the 5-second debounce; it is set even when a later gate
     * rejects the call.
     */
    private long mShowingTipLastTime = 0;
    /**
     * Tells the dismiss listener whether the dialog closed through OK or some other way.
     */
    private boolean isClickOkClose = false;
    /**
     * Non-null while a tip dialog is open; cleared on dismiss and by cancelDialog.
     */
    private Dialog mDialog;
    private final UpgradeHttpHelper mUpdateAppProtocol;
    private final UpgradeInstallHelper mUpgradeInstallHelper;
    private final UpgradeData mUpdateData;
    /**
     * -1 means not yet read from preferences; getInstallCode caches the stored value here.
     */
    private int mInstallCode = -1;

    /**
     * Holder idiom: the class loader creates INSTANCE lazily, once, on the first getInstance call.
     */
    private static class Holder {

        /**
         * 单例.
         */
        private static final UpgradeManager INSTANCE = new UpgradeManager();
    }

    private UpgradeManager() {
        mUpdateAppProtocol = new UpgradeHttpHelper();
        mUpgradeInstallHelper = new UpgradeInstallHelper();
        mUpdateData = new UpgradeData();
    }

    public static UpgradeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 轮询请求升级接口
     */
    public void pollingRequetConfig(Context context) {
        RequestPollingHelper.polling(context);
    }

    /**
     * 请求升级接口.
     */
    protected void requestUpgradeConfigNoThrow(Context context) {
        if (context == null) {
            NLog.e(TAG, "requestUpgradeConfigNoThrow:context is null ");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Example: a call 5 minutes after the last request returns at once; the timestamp is saved
        // before the request, so a failing request also blocks retries for 10 minutes.
        if (currentTime - mRequestLastTime < INTERVAL_10_MINUTE) {
            NLog.d(TAG, "requestUpgradeConfigNoThrow: interval 10 min");
            return;
        }
        mRequestLastTime = currentTime;
        try {
            UpgradeConfigBean appUpdateBean = getUpgradeConfig(context);
            mUpdateAppProtocol.requestGet(context, appUpdateBean);
        } catch (Throwable e) {
            NLog.e(TAG, "requestUpgradeConfigNoThrow: ", e);
        }
    }

    /**
     * 显示对话框.
     */
    public void showUpgradeTipNoThrow(Context context) {
        try {
            showUpgradeTip(context);
        } catch (Throwable e) {
            NLog.e(TAG, "showUpgradeTipNoThrow: ", e);
        }
    }

    private void showUpgradeTip(final Context context) {
        if (context == null) {
            NLog.e(TAG, "upgradeTipDialog false :context is null ");
            return;
        }
        if (mTipComplete) {
            NLog.d(TAG, "upgradeTipDialog false : mTipComplete");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A 5-second debounce; because the timestamp is updated before the 10-minute check, rapid
        // repeated calls return here silently.
        if (currentTime - mShowingTipLastTime < INTERVAL_5_SECOND) {
            return;
        }
        mShowingTipLastTime = currentTime;
        if (currentTime - mShowedTipLastTime < INTERVAL_10_MINUTE) {
            NLog.d(TAG, "upgradeTipDialog: showed interval 10 minute");
            return;
        }

        //获取升级配置
        UpgradeConfigBean appUpdateBena = getUpgradeConfig(context);
        if (appUpdateBena == null) {
            NLog.d(TAG, "upgradeTipDialog false : appUpdateBena is null");
            return;
        }
        if (!checkHasUpgrade(context)) {
            NLog.d(TAG, "upgradeTipDialog false : no upgrade");
            return;
        }

        //最多提示3次机会，第4次不弹出。 3次机会时间间隔为（closeNum+1）天
        int closeNum = PrefAccessor.getInt(context, "sp_upgrade",
                "upgrade_dialog_tip_num", 0);
        // The count grows on every dismissal, OK included, so the fourth chance never appears.
        if (closeNum >= 3) {
            mTipComplete = true;
            NLog.d(TAG, "upgradeTipDialog false : show times max closeNum=" + closeNum);
            return;
        }

        long nextTime = PrefAccessor.getLong(context, "sp_upgrade",
                "upgrade_dialog_tip_interval", 0);
        // The default of 0 lets the first show through; later values come from
        // reportAndRecordTipEvent.
        if (currentTime < nextTime) {
            NLog.d(TAG, "upgradeTipDialog false : show time interval currentTime=" + currentTime
                    + " nextTime=" + nextTime);
            return;
        }

        //apk已存在，安装并且返回
        if (checkApkExit(context)) {
            NLog.d(TAG, "upgradeTipDialog false : apk exit,install");
            mUpgradeInstallHelper.InstallApp(context);
            return;
        }

        //检测锁屏 不是锁屏状态不弹出
        if (!isScreenLocked(context)) {
            NLog.d(TAG, "upgradeTipDialog false : not screenlocked");
            return;
        }

        //防止UpgradeTipDialog 多次重复弹出
        if (mDialog != null) {
            NLog.d(TAG, "upgradeTipDialog false : dialog is showing");
            return;
        }

        //提示对话框
        final String message = appUpdateBena.getTip();
        UpgradeTipDialog dialog = new UpgradeTipDialog(context);
        // Assigned before show so that a reentrant call sees an open dialog and returns.
        mDialog = dialog;
        // Per-dialog state is reset so the previous dialog's outcome does not carry over.
        isClickOkClose = false;
        mIsChecked = true;
        dialog.setAppUpdateMseeage(message)
                .setVersionNameMessage(appUpdateBena.getVersion_name())
                .setCheck(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsChecked = isChecked;
                        NLog.d(TAG, "upgradeTipDialog onCheckedChanged mIsChecked=" + mIsChecked);
                    }
                })
                .setClose(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog();
                    }
                })
                .setOk(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before cancelDialog so that the dismiss listener, if closing the
                        // dialog triggers it, records this as an OK close.
                        isClickOkClose = true;
                        cancelDialog();
                        // Uses the view's context rather than the captured one for the download
                        // and the report.
                        Context context = v.getContext();
                        startDownloadAndInstallNoThrow(context);
                        report(context, "upgrade_popup_confirm");
                        NLog.d(TAG, "upgradeTipDialog setOk mIsChecked=" + mIsChecked);
                    }
                })
                .setDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NLog.d(TAG, "upgradeTipDialog onDismiss isClickOkClose=" + isClickOkClose);
                        // Cleared here as well because cancelDialog only clears the field when the
                        // dialog is showing.
                        mDialog = null;
                        reportAndRecordTipEvent(context, isClickOkClose);
                    }
                }).show();
        report(context, "upgrade_popup_show");
        // Recorded only after a successful show, which starts the 10-minute gate.
        mShowedTipLastTime = currentTime;
    }

    /**
     * Saves the checkbox choice, increments the dismissal count and schedules the earliest next
     * show.
     */
    private void reportAndRecordTipEvent(Context context, boolean isClickOkClose) {
        //设置是否wifi下自动下载安装
        PrefAccessor.setBoolean(context, "sp_upgrade",
                "upgrade_wifi_auto", mIsChecked);

        int closeNum = PrefAccessor.getInt(context, "sp_upgrade",
                "upgrade_dialog_tip_num", 0);
        PrefAccessor.setInt(context, "sp_upgrade",
                "upgrade_dialog_tip_num", closeNum + 1);

        // closeNum is the count before the increment: the first dismissal gives now plus 2 days,
        // the second 3 days, and the third 4 days, after which the count is 3 and the next call
        // sets mTipComplete.
        long nextTime = System.currentTimeMillis() + (closeNum + 1 + 1) * 24 * 60 * 60 * 1000L;
        PrefAccessor.setLong(context, "sp_upgrade",
                "upgrade_dialog_tip_interval", nextTime);

        NLog.d(TAG, "reportAndRecordTipEvent "
                + " mIsChecked=" + mIsChecked
                + ",closeNum=" + closeNum
                + ",nextTime=" + nextTime);

        // OK closes are reported separately as upgrade_popup_confirm, so only other closes count
        // here.
        if (!isClickOkClose) {
            report(context, "upgrade_popup_close");
        }
    }

    private void cancelDialog() {
        // Does nothing unless the dialog is showing; otherwise the dismiss listener handles the
        // cleanup.
        if (null != mDialog && mDialog.isShowing()) {
            Utils.closeDialog(mDialog);
            mDialog = null;
        }
    }

    public void startDownloadAndInstallNoThrow(Context context) {
        try {
            NLog.d(TAG, "startDownloadAndInstallNoThrow: ");
            UpgradeConfigBean appUpdateBean = getUpgradeConfig(context);
            if (appUpdateBean != null) {
                mUpgradeInstallHelper.startDownlaodAndInstanll(context, appUpdateBean);
            } else {
                NLog.d(TAG, "startDownloadAndInstallNoThrow: appUpdateBean is null");
            }
        } catch (Throwable e) {
            NLog.e(TAG, "startDownloadAndInstallNoThrow: ", e);
        }
    }

    /**
     * 数据上报.
     */
    public void report(final Context context, final String key) {
        if (context == null) {
            NLog.e(TAG, "report:context is null ");
            return;
        }
        // The task id is read on the calling thread; only the event send runs on the pool.
        final String value = String.valueOf(mUpdateData.getTaskId(context));
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                NLog.d(TAG, "report:  key=" + key + " ,value=" + value);
                EventReporter.report(context,
                        new Event.Builder("upgrade_task").addAttrs(key, value).build());
            }
        });
    }

    public boolean checkHasUpgrade(Context context) {
        return mUpdateData.checkHasUpgrade(context);
    }

    public UpgradeConfigBean getUpgradeConfig(Context context) {
        return mUpdateData.getUpgradeConfig(context);
    }

    /**
     * 暴露给外部，用于刷新配置.
     */
    public void refreshUpgradeConfig(Context context) {
        // Only the in-memory flag is cleared; the persisted count is checked again on the next
        // showUpgradeTip call.
        mTipComplete = false;
        UpgradeConfigBean.refreshUpgradeConfig(context);
    }

    /**
     * 发送刷新广播.
     */
    public void sendRefreshBroadcast(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction("com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS");
        ContextHelper.sendBroadcastAsUser(context, intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String getPathFromUrl(Context context, String url) {
        return mUpdateData.getPathFromUrl(context, url);
    }

    public boolean checkApkExit(Context context) {
        return mUpdateData.checkApkExit(context);
    }

    public int getInstallCode(Context context) {
        // Reads preferences only while the cache holds -1; resetInstallCode forces a fresh read on
        // the next call.
        if (mInstallCode == -1) {
            mInstallCode = PrefAccessor.getInt(context, "sp_upgrade",
                    "upgrade_install_code", 0);
        }
        return mInstallCode;
    }

    public int resetInstallCode() {
        mInstallCode = -1;
        return mInstallCode;
    }

    private boolean isScreenLocked(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        //判断屏幕是否为开启 且 如果有锁屏的话
        return pm.isScreenOn() && km.inKeyguardRestrictedInputMode();
    }
}
