/*
 * Derives upgrade state from the UpgradeConfigBean saved in preferences. getPathFromUrl names the
 * download file after the MD5 of the APK URL plus the config's version name, and checkApkExit
 * tests whether that file exists. checkHasUpgrade compares the config's version code with the
 * installed one, caching the answer for five minutes. When no upgrade is pending and the recorded
 * install code matches the running version, checkInstallSuccess clears the install code, reports
 * "upgrade_success" and deletes the download.
 */
package com.dalrira.magazine.upgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.download.MonitorUtilities;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.NLog;

import java.io.File;

class UpgradeData {

	private static final String TAG = "Upgrade_Data";

	private static final String DEFAULT_PATH = "magazine_upgrade";

	private boolean checkHasUpgrade = false;
	/**
	 * Starting at 0 means the first checkHasUpgrade call is always outside the five-minute window
	 * and computes a result.
	 */
	private long checkHasUpgradeLastTime = 0;

	public UpgradeData() {
	}

	public int getTaskId(Context context) {
		UpgradeConfigBean config = getUpgradeConfig(context);
		if (config != null) {
			return config.getTaskid();
		}
		// A missing config gives task id 0.
		return 0;
	}

	public UpgradeConfigBean getUpgradeConfig(Context context) {
		return UpgradeConfigBean.getFromPreference(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public String getPathFromUrl(Context context, String url) {
		if (context == null) {
			NLog.e(TAG, "getPathFromUrl:context is null ");
			return "";
		}
		UpgradeConfigBean appUpdateBean = getUpgradeConfig(context);
		if (appUpdateBean == null) {
			NLog.d(TAG, "getPathFromUrl:appUpdateBean is null ");
			return "";
		}

		if (TextUtils.isEmpty(url)) {
			// An empty url falls back to the configured APK URL, so callers passing "" get the
			// path of the configured download.
			url = getUpgradeConfig(context).getApk_url();
		}
		NLog.d(TAG, "getPathFromUrl: url=" + url);

		String md5 = MonitorUtilities.getMD5Digest(url);
		// The file name is the URL's MD5 digest, an underscore and the version name, placed
		// directly in the public Downloads directory.
		String fileName = md5 + "_" + appUpdateBean.getVersion_name();

		String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath();

		String path = rootPath + File.separator + fileName;
		path = TextUtils.isEmpty(path) ? DEFAULT_PATH : path;

		NLog.d(TAG, "getPathFromUrl: filePath=" + path);
		return path;
	}

	public boolean checkApkExit(Context context) {
		if (context == null) {
			NLog.e(TAG, "checkHasUpgrade:context is null ");
			return false;
		}
		// The empty URL selects the configured APK URL inside getPathFromUrl.
		String pathFromUrl = getPathFromUrl(context, "");
		File file = new File(pathFromUrl);
		boolean exists = file.exists();
		NLog.d(TAG, "checkApkExit: exists=" + exists);
		return exists;
	}


    public boolean checkHasUpgrade(Context context) {
		long time = System.currentTimeMillis();
		// Results are cached for 300000 ms: a check at time T computes, one at T+4 min returns the
		// cached value, one at T+5 min computes again.
		if ((time - checkHasUpgradeLastTime) < 60000 * 5) {
			return checkHasUpgrade;
		}
		// The stamp is updated before the context and config checks, so a call that returns false
		// there still starts a new window while checkHasUpgrade keeps its older value.
		checkHasUpgradeLastTime = time;

		if (context == null) {
			NLog.e(TAG, "checkHasUpgrade:context is null ");
			return false;
		}
		UpgradeConfigBean appUpdateBean = getUpgradeConfig(context);
		if (appUpdateBean == null) {
			NLog.d(TAG, "checkHasUpgrade:appUpdateBean is null ");
			return false;
		}
		if (!appUpdateBean.isVerify()) {
			NLog.e(TAG, "checkHasUpgrade: not isVerify ");
			return false;
		}

		int versionCodeConfig = appUpdateBean.getVersion_code();
		int versionCode = Settings.getVersionCode(context);
		// Only a strictly greater configured version code counts as an upgrade; equal codes give
		// false.
		boolean result = versionCodeConfig > versionCode;

		NLog.d(TAG, "checkHasUpgrade: versionCodeConfig=" + versionCodeConfig + " ,versionCode=" + versionCode
				+ " ,result=" + result);
		checkHasUpgrade = result;
		checkInstallSuccess(context, versionCode, result);

		return result;
	}

	private void checkInstallSuccess(Context context, int versionCode, boolean result) {
		int installCode = UpgradeManager.getInstance().getInstallCode(context);

		NLog.d(TAG, "checkInstallSuccess: result=" + result + ",installCode=" + installCode + ",versionCode="
				+ versionCode);

		// Example: config code 12 and installed code 12 give result false, and a recorded install
		// code of 12 then counts as a finished upgrade; an install code of 0 never does.
		if (!result && installCode > 0 && (versionCode == installCode)) {
		    // upgrade success
			PrefAccessor.setInt(context, "sp_upgrade", "upgrade_install_code", 0);
			UpgradeManager.getInstance().resetInstallCode();
			UpgradeManager.getInstance().report(context, "upgrade_success");

			String path = UpgradeManager.getInstance().getPathFromUrl(context, "");
			FileUtil.deleteDir(path);
		}
	}

}
