/*
 * Holds shared keys, names and codes for the magazine lockscreen: the content provider authority
 * and table URIs, behaviour and page-view labels, package and class names, broadcast actions,
 * preference keys and mode codes. Most are compile-time constants, but the ACTION_* codes are
 * plain static ints.
 */
package com.dalrira.magazine.keyguard;

import android.net.Uri;

public class Constants {

    /**内容提供者的相关表**/
    public static final String AUTHORITY = "com.dalrira.magazine.utils.provider.MagazineContentProvider";
    /**
     * Joined as SCHEME + AUTHORITY + "/" + table name to build the table URIs below.
     */
    public static final String SCHEME = "content://";

    public static final String TABLE_UPLOAD_PV = "t_upload_pv";
    public static final String TABLE_UPLOAD_BEHAVIOUR = "t_upload_behaviour";

    public static final String NEWS_PROCESS_NAME = "com.dalrira.magazine:news";

    public static final Uri TABLE_UPLOAD_PV_URI = Uri.parse(SCHEME+AUTHORITY+"/"+TABLE_UPLOAD_PV);
    public static final Uri TABLE_UPLOAD_BEHAVIOUR_URI = Uri.parse(SCHEME+AUTHORITY+"/"+TABLE_UPLOAD_BEHAVIOUR);

    /**行为表里"behaviour"对应的"参数"**/
    public static final String BEHAVIOUR_PV = "pv";
    public static final String BEHAVIOUR_CLICK = "click";
    public static final String BEHAVIOUR_COLLECT = "collect";
    public static final String BEHAVIOUR_SHARE = "share";
    public static final String BEHAVIOUR_PIN = "pin";
    public static final String BEHAVIOUR_DISLIKE = "dislike";

    /**PV表里view_type 的参数**/
    public static final String PV_SHOW_TYPE_SCREEN_OFF = "screen_off";
    public static final String PV_SHOW_TYPE_SLIDE_LEFT = "left";
    public static final String PV_SHOW_TYPE_SLIDE_RIGHT = "right";


    public static final String BUILDIN_BR_ACTION = "qiku.magazine.action.webview";

    public static final String PREF_LAST_UPLOAD_USER_ACTION_TIME = "last_upload_user_action_time";
    /**
     * Row count used for uploading user actions, next to the preference key that stores the last
     * upload time.
     */
    public static final int UPLOAD_USER_ACTION_SIZE = 100;

    /**新闻内容广告sdk相关参数**/
    public static final String NEWS_HAOTU_KEY = "YOUR_NEWS_KEY";
    public static final String NEWS_HAOTU_TOKEN = "YOUR_NEWS_TOKEN";
    public static final String NEWS_M_ID = "magazine";
    public static final String NEWS_CONTENT_AD_ID = "YOUR_CONTENT_AD_ID";


    /**杂志锁屏属性**/
    public static final String MAGAZINE_LOCKSCREEN_LOADED = "magazine_lockscreen_loaded";
    public static final String MAGAZINE_PACKAGE_NAME = "com.dalrira.magazine";
    public static final String QIKU_LOCKSCREEN_SERVICE_CLASS_NAME = "com.dalrira.magazine.keyguard.QikuLockscreenService";
    /**
     * Both the current and the legacy action name are kept, matching the two theme package names
     * below.
     */
    public static final String ACTION_THEME_LOCKSCREEN_CHANGED = "qikushow_set_theme_lockscreen";
    public static final String ACTION_THEME_LOCKSCREEN_CHANGED_LEGACY = "coolshow_set_theme_lockscreen";
    /**
     * Follows Android's system property naming, where the "persist." prefix marks a value kept
     * across reboots.
     */
    public static final String DEFAULT_LOCKSCREEN_KEY = "persist.sys.lockscreen.default";
    public static final String THEME_PACKAGE_NAME = "com.dalrira.android.show";
    public static final String THEME_PACKAGE_NAME_LEGACY = "com.yulong.android.coolshow";

    public static final String SYSTEMUI_PACKAGE_NAME = "com.android.systemui";
    public static final String MAGAZINE_LOCKSCREEN_SERVICE_CLASS_NAME = "com.dalrira.magazine.keyguard.MagazineLockscreenService";

    /**
     * Numeric action codes 1 to 6; these are mutable static ints, unlike the string constants.
     */
    public static int ACTION_PV = 1;
    public static int ACTION_CLICK = 2;
    public static int ACTION_WEBVIEW_LOADED = 3;
    public static int ACTION_COLLECT = 4;
    public static int ACTION_PIN = 5;
    public static int ACTION_DELETE = 6;

    public static final String LOAD_MGZ_RESULT = "load_result";

    /**
     * Three alternative calendar package names.
     */
    public static final String CALENDAR_PKG_NAME_1 = "com.dalrira.android.calendar";
    public static final String CALENDAR_PKG_NAME_2 = "com.schedule.calendar";
    public static final String CALENDAR_PKG_NAME_3 = "com.android.calendar";

    /**
     * Paired retry settings for loading the content provider: a count of five and an interval of
     * 500.
     */
    public static final int LOAD_CONTENT_PROVIDER_RETRY_COUNT = 5;
    public static final long LOAD_CONTENT_PROVIDER_RETRY_INTERVAL = 500;

    public static final String ZOOKING_CLASS_NAME = "com.zookingsoft.framework.lockscreen.load.QikuLockscreenServiceHelper";

    public static final String PREF_DOMAIN_URL = "domain_url";

    public static final String SWIPE_TAG = "SWIPE_AD";

    /***subscribe adv rate***/
    public static final String PREF_SWITCH_RATE = "sf_refresh_rate";

    public static final String FingerPrint = "fingerprint_unlock_switch";

    //indicate use default magazine lockscreen
    public static final int NORMAL = 0;
	/**
	 * Mode codes, next to NORMAL at 0: SUB is -1 and AMODE is 1.
	 */
	public static final int SUB = -1;
    public static final int AMODE = 1;
}
