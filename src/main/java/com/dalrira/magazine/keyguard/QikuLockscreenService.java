/*
 * Chooses, at init time, between two lockscreen implementations and forwards every later call to
 * the chosen one. onInit reads a default-theme file, a stored preference and a global scene
 * setting to decide between MagazineLockscreenService and the Zooking helper, and it initializes
 * SystemUIHook in either case. onInit must run before any other method, because the hook and the
 * magazine service are only created there. onWrapperCall can re-run onInit when the scene setting
 * changes, and it then replays the last app tag and channel to whichever delegate is now active.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.Log;

import java.io.File;

public class QikuLockscreenService {
	private static String TAG = "QikuLockscreenService";
	private static boolean DEBUG = true;
	private MagazineLockscreenService mMagazineService;
	private SystemUIHook mSystemUIHook;
	private ZookingLockscreenServiceHelper mZookingLockscreenService;
	private boolean mLoadMagazine = true;
	private Context mContext = null;
	private Handler mHandler = null;
	private int mX = 0;
	private String mString = null;
	private int mSceneId = -999;
	private boolean mNotInitMagazine = false;
	private String mAppTag = null;
	private String mChannel = null;

	/**
	 * Created on first use and then reused, so the Zooking delegate is only built when some call
	 * actually routes to it.
	 */
	private ZookingLockscreenServiceHelper getZookingLockscreenService() {
		if (mZookingLockscreenService == null) {
			mZookingLockscreenService  = new ZookingLockscreenServiceHelper();
		}
		return mZookingLockscreenService;
	}

	public boolean onInit(Context context, Handler handler, int x, String string) {
		if (DEBUG) Log.d(TAG, "onInit packageName:" + context.getPackageName() + " x:"
			+ x + " string:" + string);
		mContext = context;
		mHandler = handler;
		mX = x;
		mString = string;
		String lockScreenFile = "/system/lib/uitechno/defaulttheme/defaultthemelockscreen/lockscreen";
		File f = new File(lockScreenFile);
		boolean b = f.exists();
		// The flag is true only when the file exists and the preference reads 0, which is also its
		// value when unset; either condition failing leaves it false.
		mNotInitMagazine = b && (Prefs.getInt(context, "set_mgz_ls_cc", 0) == 0);
		int sceneId = (int)getCurrentSceneId(context);
		mSceneId = sceneId;
		// For example, sceneId 1 loads the magazine. sceneId 0 loads it only when mNotInitMagazine
		// is false. Any other value, such as 2 or 0 with the flag true, uses the Zooking helper.
		mLoadMagazine = ((sceneId == 1) || ((sceneId == 0) && (!mNotInitMagazine))) ? true : false;
		Log.e(TAG, "onInit sceneId = " + sceneId + " defaultFileExist:" + b
				+ " mNotInitMagazine:" + mNotInitMagazine +" mLoadMagazine:"
				+ mLoadMagazine);
		// The hook is initialized whichever delegate is chosen, because onWrapperCall always calls
		// into it.
		mSystemUIHook = SystemUIHook.getInstance();
		mSystemUIHook.onInit(context, handler, x, string);
		boolean res;
		if (mLoadMagazine) {
			// Re-running onInit keeps an existing magazine service instead of replacing it.
			if (mMagazineService == null) {
				mMagazineService  = new MagazineLockscreenService();
			}
			res = mMagazineService.onInit(context, handler, x, string);
		} else {
			res = getZookingLockscreenService().onInit(context, handler, x, string);
		}
		return res;
	}

	public Object onWrapperCall(Message msg) {
		if (DEBUG) Log.d(TAG, "onWrapperCall " + msg.what);
		// The scene is rechecked only in the mode where the default lockscreen file and preference
		// apply, so in other cases the choice made in onInit stays fixed.
		if (mNotInitMagazine) {
			int sceneId = (int)getCurrentSceneId(mContext);
			if (mSceneId != sceneId) {
				mSceneId = sceneId;
				onInit(mContext, mHandler, mX, mString);
				// The active delegate may have just changed, so the stored tag and channel are
				// pushed to it again.
				if (mAppTag != null) setAppTag(mAppTag);
				if (mChannel != null) setChannel(mChannel);
			}
		}
		Object o;
		if (mLoadMagazine) {
			// This relies on onInit having created mMagazineService, which it does whenever
			// mLoadMagazine is true.
			o = mMagazineService.onWrapperCall(msg);
		} else {
			o = getZookingLockscreenService().onWrapperCall(msg);
		}
		// The hook receives the message together with the delegate's result, after the delegate
		// has handled it.
		mSystemUIHook.onWrapperCall(msg, o);
		return o;
	}

	public boolean checkVersion(int version) {
		if (DEBUG) Log.d(TAG, "checkVersion version:" + version);
		boolean res;
		if (mLoadMagazine) {
			res = MagazineLockscreenService.checkVersion(version);
		} else {
			res = getZookingLockscreenService().checkVersion(version);
		}
		return res;
	}

	public boolean onWrapperMsg(Message msg) {
		if (DEBUG) Log.d(TAG, "onWrapperMsg");
		boolean res;
		if (mLoadMagazine) {
			res = mMagazineService.onWrapperMsg(msg);
		} else {
			res = getZookingLockscreenService().onWrapperMsg(msg);
		}
		return res;
	}

	public void setAppTag(String appTag) {
		if (DEBUG) Log.d(TAG, "setAppTag appTag:" + appTag);
		// Kept so onWrapperCall can reapply it after a scene switch.
		mAppTag = appTag;
		if (mLoadMagazine) {
			mMagazineService.setAppTag(appTag);
		} else {
			getZookingLockscreenService().setAppTag(appTag);
		}
	}

	public void setChannel(String channel) {
		if (DEBUG) Log.d(TAG, "setChannel channel:" + channel);
		mChannel = channel;
		if (mLoadMagazine) {
			mMagazineService.setChannel(channel);
		} else {
			getZookingLockscreenService().setChannel(channel);
		}
	}

	/**
	 * Returns 0 when the global setting is absent; callers cast the long back to int.
	 */
	private long getCurrentSceneId(Context context) {
		return Settings.Global.getInt(
				context.getContentResolver(), "persist.sys.lockscreen.default", 0);
	}
}
