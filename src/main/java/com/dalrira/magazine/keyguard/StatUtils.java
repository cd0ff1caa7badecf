/*
 * Every onEvent overload passes its arguments unchanged to ReportUtils, obtained per call from the
 * context stored at construction. That context is fixed by the first getInstance call, and later
 * callers' contexts are ignored. The constructor picks how the context is wrapped so that mContext
 * always has a non-null application context to hand on.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.ContextWrapper;

import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.network.report.ReportUtils;

import java.util.HashMap;

/**
 * Lazily created singleton that forwards statistics events to ReportUtils. EVENT_ constants are event
 * names; the rest are parameter keys.
 */
public class StatUtils {
	/**
	 * Assigned on the first getInstance call and never replaced afterwards.
	 */
	private static StatUtils mInstance;
	public static final String EVENT_SHOW = "show";
	public static final String EVENT_CLICK_LINK = "click_link";
	public static final String EVENT_CLICK_TAG = "click_tag";
	public static final String EVENT_CLICK_SUBSCRIPTION = "click_subscription";
	public static final String EVENT_SHOW_MENU = "show_menu";
	public static final String EVENT_MAGAZINE_LOADED = "magazine_loaded";
	public static final String EVENT_THEME_INSTALL = "theme_install";
	public static final String EVENT_ACTIVE = "active";
	public static final String EVENT_APP_CREATE = "app_create";
	public static final String EVENT_BROWSE_NUM = "browse_num";
	public static final String EVENT_EXCHANGE = "exchange";
	public static final String EVENT_EXCHANGE_DOWNLOAD = "exchange_download";
	public static final String EVENT_COLLECT = "collect";
	public static final String EVENT_DELETE = "delete";
	public static final String EVENT_CANCEL_COLLECT = "cancel_collect";
	public static final String EVENT_REQUEST_AD = "request_ad";
	public static final String EVENT_PV_CLCLICK = "pv_click";
	public static final String EVENT_PV_SHOW = "pv_show";
	public static final String EVENT_SHARE = "share";
	public static final String EVENT_PINNED = "pinned";
	public static final String EVENT_MAGAZINE_LOCKSCREEN_LOADED = "magazine_lockscreen_loaded";
	public static final String EVENT_SET_DEFAULT_LOCKSCREEN = "set_default_lockscreen";
	public static final String EVENT_SET_MAGAZINE_LOCKSCREEN = "set_magazine_lockscreen";
	public static final String EVENT_SET_MAGAZINE_LOCKSCREEN_FAIL = "set_magazine_lockscreen_fail";
	public static final String EVENT_SET_MAGAZINE_LOCKSCREEN_ABORT = "set_magazine_lockscreen_abort";
	public static final String EVENT_NOT_DOWNLOAD_OVER_ONE_DAY = "not_download_over_one_day";
	public static final String EVENT_AUTO_CHECK_DOWNLOAD_MGZ_SUCCESS = "auto_check_download_mgz_success";
	public static final String EVENT_AUTO_CHECK_DOWNLOAD_MGZ_ABORT = "auto_check_download_mgz_abort";
	public static final String EVENT_NOT_INIT_MAGAZINE_LOCKSCREEN = "not_init_magazine_lockscreen";


	/**
	 * Keys for the HashMap passed to onEvent(String, HashMap), paired with the event names above.
	 */
	public static final String TYPE_ID = "type_id";
	public static final String TITLE = "title";
	public static final String SQUEEZE_PAGE_URL = "squeeze_page_url";
	public static final String REQUEST_STATUS = "request_status";
	public static final String ADID = "adid";
	public static final String DAILY_ID = "daily_id";
	public static final String VALID = "valid";
	public static final String INVALID = "invalid";
	public static final String TAG_INDEX = "tag_index";
	public static final String SHOW_TYPE = "show_type";
	public static final String SHOW_TIME = "show_time";
	public static final String IMAGE_ID = "image_id";
	public static final String HIDE_TYPE = "hide_type";
	public static final String NETWORK_TYPE = "network_type";
	public static final String SID = "sid";
	public static final String SYSTEMUI_VERSIONNAME = "systemui_versionname";
	public static final String THEME_APP_VERSIONNAME = "theme_app_versionname";
	public static final String EXPOSURE_EFFECT = "exposure_effect";
	public static final String ON_OFF_STATE = "on_off_state";
	public static final String ERROR_MSG = "err_msg";
	private final String TAG = "StatUtils";
	private Context mContext;

	private StatUtils(Context context) {
		// Some contexts return null here. Wrapping such a context in a ContextWrapper whose
		// getApplicationContext returns itself gives code downstream a non-null application
		// context.
		if (context.getApplicationContext() == null) {
			Log.d(TAG, "constructor context.getApplicationContext is null");
			mContext = new ContextWrapper(context) {
				@Override
				public Context getApplicationContext() {
            		return this;
      			}
			};
		} else {
			// The normal path hands the context to WrappedPackageContext to build the application
			// context that is stored.
			mContext = WrappedPackageContext.createApplicationContext(context);
		}
	}

	/**
	 * Only the first call's context matters; later calls return the same instance even when given
	 * a different context.
	 */
	public static StatUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StatUtils(context);
		}
		return mInstance;
	}

	/**
	 * Each overload fetches ReportUtils again with the same stored context rather than caching it
	 * here.
	 */
	public void onEvent(String type) {
		ReportUtils.getInstance(mContext).onEvent(type);
	}

	/**
	 * acc is passed through untouched, with no range check or default applied here.
	 */
	public void onEvent(String type, int acc) {
		ReportUtils.getInstance(mContext).onEvent(type, acc);
	}

	public void onEvent(String type, String label, int acc) {
		ReportUtils.getInstance(mContext).onEvent(type, label, acc);
	}

	/**
	 * The raw map is forwarded as is, so its keys are expected to be the parameter constants
	 * above.
	 */
	public void onEvent(String type, HashMap hashMap) {
		ReportUtils.getInstance(mContext).onEvent(type, hashMap);
	}

}
