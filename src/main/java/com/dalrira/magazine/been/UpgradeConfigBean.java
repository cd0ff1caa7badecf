/*
 * Holds an app upgrade offer parsed from JSON and keeps one process-wide copy in mInstance, backed
 * by the upgrade_config key of the sp_upgrade preference store. getFromPreference parses the
 * stored JSON lazily, once, under double-checked locking, while refreshUpgradeConfig re-reads and
 * replaces it every time. saveToPreference stores a new offer only when its version_code is above
 * the installed version; it then clears the click state and the dialog tip counters and broadcasts
 * a refresh. isVerify decides whether an offer is usable by combining the withdrawal check with a
 * non-empty URL and name and a positive version code.
 */
package com.dalrira.magazine.been;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.NLog;

import java.io.Serializable;

public class UpgradeConfigBean implements Serializable {
    private static final transient String TAG = "Upgrade_ConfigBean";
    /**
     * Status value that marks an offer as withdrawn; static and transient, so Gson neither writes
     * nor reads it.
     */
    private static transient int STATE_WITHDRAW = 1;//已撤回

    private int taskid;
    private int grayid;
    private long task_time;
    private long gray_time;
    private int status;
    private int version_code;
    private String version_name = "";
    private String apk_url = "";
    private int release_num;
    private int apk_size;
    private String apk_md5 = "";
    private String tip = "";

    /**
     * Volatile so the unlocked null check in getFromPreference sees a fully built object published
     * by another thread.
     */
    private volatile static transient UpgradeConfigBean mInstance;

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public int getGrayid() {
        return grayid;
    }

    public void setGrayid(int grayid) {
        this.grayid = grayid;
    }

    public long getTask_time() {
        return task_time;
    }

    public void setTask_time(long task_time) {
        this.task_time = task_time;
    }

    public long getGray_time() {
        return gray_time;
    }

    public void setGray_time(long gray_time) {
        this.gray_time = gray_time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 disables the offer; 0, the default when JSON omits status, counts as enabled.
     */
    public boolean isEnable(){
        boolean result = status != STATE_WITHDRAW;
        return result;
    }

    /**
     * Strings default to "", and TextUtils.isEmpty also catches an explicit JSON null; for
     * example, status 0, apk_url set, version_name "2.1" and version_code 21 pass, but
     * version_code 0 fails.
     */
    public boolean isVerify() {
        return  isEnable() && !TextUtils.isEmpty(apk_url) && !TextUtils.isEmpty(version_name) && version_code > 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public int getRelease_num() {
        return release_num;
    }

    public void setRelease_num(int release_num) {
        this.release_num = release_num;
    }

    public int getApk_size() {
        return apk_size;
    }

    public void setApk_size(int apk_size) {
        this.apk_size = apk_size;
    }

    public String getApk_md5() {
        return apk_md5;
    }

    public void setApk_md5(String apk_md5) {
        this.apk_md5 = apk_md5;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Re-reads the store on every call, even when mInstance is already set.
     */
    public static UpgradeConfigBean refreshUpgradeConfig(Context context){
        synchronized (UpgradeConfigBean.class) {
            // An empty stored value makes Gson return null, so the cached instance is cleared;
            // malformed JSON throws a JsonSyntaxException out of this method.
            String value = PrefAccessor.getString(context, "sp_upgrade", "upgrade_config", "");
            NLog.d(TAG, "refreshUpgradeConfig: value=" + value);
            Gson gson = new Gson();
            mInstance = gson.fromJson(value, UpgradeConfigBean.class);
            // Clears the shared click flag each time the config is reloaded; getFromPreference
            // does not do this.
            StateContext.mIsClicked = false;
        }
        NLog.d(TAG, "refreshUpgradeConfig: mInstance=" + mInstance);
        return mInstance;
    }

    public static UpgradeConfigBean getFromPreference(Context context) {
        // Unlocked first check, so calls after the first successful load skip both the lock and
        // the preference read.
        if (mInstance == null) {
            synchronized (UpgradeConfigBean.class) {
                if (mInstance == null) {
                    String value = PrefAccessor.getString(context, "sp_upgrade", "upgrade_config", "");
                    NLog.d(TAG, "getFromPreference: value=" + value);
                    // With nothing stored, mInstance stays null and the next call reads the store
                    // again.
                    if (!TextUtils.isEmpty(value)) {
                        Gson gson = new Gson();
                        mInstance = gson.fromJson(value, UpgradeConfigBean.class);
                        NLog.d(TAG, "getFromPreference: mInstance=" + mInstance);
                    }
                }
            }
        }
        return mInstance;
    }

    public static boolean saveToPreference(Context context, UpgradeConfigBean upgradeConfigBean) {
        if (upgradeConfigBean == null) {
            NLog.d(TAG, "saveToPreference: upgradeConfigBean is null ");
            return false;
        }
        int locVersionCode = Settings.getVersionCode(context);
        // Offers no newer than the installed build are rejected; with 120 installed, an offer of
        // 120 returns false and 121 goes on to be saved.
        if (locVersionCode >= upgradeConfigBean.getVersion_code()) {
            NLog.d(TAG, "saveToPreference: versionCode small ");
           return false;
        }
        synchronized (UpgradeConfigBean.class) {
            Gson gson = new Gson();
            String value = gson.toJson(upgradeConfigBean);
            NLog.d(TAG, "saveToPreference: value=" + value);
            // Gson output for a non-null bean is at least "{}", so this guard normally passes.
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // Persists the offer first, then replaces the cached instance, so later readers of
            // either source get the same offer.
            PrefAccessor.setString(context, "sp_upgrade", "upgrade_config", value);
            mInstance = upgradeConfigBean;
            // A new offer clears both the stored click flag and the in-memory one in StateContext,
            // so earlier clicks do not carry over.
            PrefAccessor.setBoolean(context, "sp_upgrade", "upgrade_morebtn_clicked", false);
            StateContext.mIsClicked = false;
            // Sent while still holding the class lock, after the new instance is in place.
            UpgradeManager.getInstance().sendRefreshBroadcast(context);
            resetDialogTipTimes(context);
            return true;
        }
    }

    /**
     * Sets the tip count to 0 and the tip interval to 0L, which starts dialog tips over for the
     * new offer.
     */
    private static void resetDialogTipTimes(Context context){
        PrefAccessor.setInt(context, "sp_upgrade", "upgrade_dialog_tip_num", 0);
        PrefAccessor.setLong(context, "sp_upgrade", "upgrade_dialog_tip_interval", 0L);
    }

    @Override
    public String toString() {
        // Lists every field that Gson serializes, in a fixed order, for the log lines above.
        return "UpgradeConfigBean{" +
                "taskid=" + taskid +
                ", grayid=" + grayid +
                ", task_time=" + task_time +
                ", gray_time=" + gray_time +
                ", status=" + status +
                ", version_name='" + version_name + '\'' +
                ", version_code=" + version_code +
                ", apk_url='" + apk_url + '\'' +
                ", release_num=" + release_num +
                ", apk_size=" + apk_size +
                ", apk_md5='" + apk_md5 + '\'' +
                ", tip='" + tip + '\'' +
                '}';
    }
}
