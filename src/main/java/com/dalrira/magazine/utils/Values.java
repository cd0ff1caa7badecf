/*
 * Shared constants that the rest of the app reads by name: keys for preference and config stores,
 * their default values, integer status and type codes, broadcast action strings, and
 * content-provider table names. The table names are joined with SCHEME and AUTHORITY into Uri
 * fields, which are parsed once when the class is first initialized, so every caller gets the same
 * Uri instance. All fields are static and nearly all are final; the four on the two lines after
 * CHANNEL_CODE are not, so any code can reassign them and every reader then sees the new value.
 */
package com.dalrira.magazine.utils;

import android.net.Uri;

public class Values {

    public static final String COUNTRY_CODE = "country_code";
    public static final String KEY_LAST_NETWORK_CONNECTIVITY = "last_network_connectivity";
    private static final String TAG = "Values";
    //渠道号键
    public static final String CHANNEL_CODE = "channel_code";
    /**
     * These three ints are not final, so an assignment anywhere changes them for all readers;
     * AUTOUPDATE and DEFAULT both start at 0, so while they keep these values a comparison against
     * one also matches the other.
     */
    public static int AUTOUPDATE = 0, DEFAULT = 0, ABROAD = 1;
    /**
     * Directory path that ends with a slash so a file name can be appended directly, as in
     * INTERNAL_SYSTEM + name; this field is also not final.
     */
    public static String INTERNAL_SYSTEM = "/system/etc/magazine/";
    public static final String MAGAZINE_FIRST_START = "first_start";
    public static final String MAGAZINE_FIRST_SET = "first_set";
    /**
     * The on and off values stored under MAGAZINE_FIRST_SET are 1 and 0.
     */
    public static final int MAGAZINE_FIRST_SET_ON = 1;
    public static final int MAGAZINE_FIRST_SET_OFF = 0;

    public static final String JOIN_USER_PROGRAM = "join_user_program";
    public static final String PERSONAL_AD_RECOMMENDATION = "personal_ad_recommendation";
    public static final String SHOW_RECOMMENDATION = "show_recommendation";
    public static final String JOIN_USER_PROGRAM_WITH_MAGAZINE = "join_user_program_with_magazine";
    /**
     * Both the magazine switch and its show switch default to 0, which is distinct from the -1
     * hide and turn-off codes further down.
     */
    public static final int DEFAULT_MAGAZINE_SWITCH = 0;
    public static final String PREF_MAGAZINE_SWITCH = "magazine_switch";
    public static final String PREF_SHOW_MAGAZINE_SWITCH = "show_magazine_switch";
    public static final int DEFAULT_SHOW_MAGAZINE_SWITCH = 0;
    public static final String PERSONAL_AD_RECOMMENDATION_WITH_MAGAZINE = "personal_ad_recommendation_with_magazine";
    public static final float SYS_INTERVAL_DEAFAULT = 8;

    public static final String PREF_GUIDE_SWIPE_SWITCH = "guide_swipe_switch";
    public static final String PREF_ONLY_ON_WIFI = "only_on_wifi";

    /**
     * Stored key strings are shortened forms ("set_mgz_ls"), and the CC variant further down only
     * adds "_cc", so the two remain separate keys that each default to 0.
     */
    public static final String PREF_SET_MAGAZINE_LOCKSCREEN = "set_mgz_ls";

    public static final int DEFAULT_SET_MAGAZINE_LOCKSCREEN = 0;


    /**
     * HIDE_MAGAZINE_SWITCH and TURN_OFF_MAGAZINE_SWITCH are both -1, so a stored -1 alone cannot
     * show which one was meant.
     */
    public static final int HIDE_MAGAZINE_SWITCH = -1;
    public static final int TURN_OFF_MAGAZINE_SWITCH = -1;
    //广告总请求次数
    public static final String AD_REQUSET_TIMES = "requset_times";
    public static final String PREF_SET_MAGAZINE_LOCKSCREEN_CC = "set_mgz_ls_cc";
    public static final int DEFAULT_SET_MAGAZINE_LOCKSCREEN_CC = 0;
    public static final String PREF_TOOL_MENU_SWITCH = "tool_menu_switch";
    //指示图标
    public static final String HOLIDAY_ICON_URL = "icon_url";
    public static final String PREF_INIT_MAGAZINE_LOCKSCREEN = "init_mgz_ls";
    public static final String TOOL_CONFIG_LS_TIME = "tool_config_ls_time";
    /**
     * Download states are the consecutive ints 0 to 5: DEFAULT, START, DOWNLOADING, SUCCESS, FAIL
     * and then OVER. Each value is distinct, so one int can hold the current state.
     */
    public static final int DOWNLOAD_STATUS_DEFAULT = 0;
    public static final int DOWNLOAD_STATUS_START = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATUS_SUCCESS = 3;
    public static final int DOWNLOAD_STATUS_FAIL = 4;
    public static final int DOWNLOAD_STATUS_OVER = 5;
    /**
     * Holiday types 1 to 3 have the same values as the download codes 1 to 3, so the two sets can
     * be told apart only by where the int is read.
     */
    public static final int HOLIDAY_TYPE_NOTIFICATION_BG = 1;
    public static final int HOLIDAY_TYPE_HEADER_BG = 2;
    public static final int HOLIDAY_TYPE_AFFORDANCE = 3;

    public static final String HOLIDAY_BIG_PICTURE_URL = "big_picture_url";

    /**
     * Showing and hiding the right icon use two separate keys, not one boolean key.
     */
    public static final String HOLIDAY_SHOW_RIGHT_ICON = "show_right_icon";
    public static final String HOLIDAY_HIDE_RIGHT_ICON = "hide_right_icon";

    public static final int DEFAULT_INSTALL_SLIENT = 0;
    /**
     * Ad type codes are not contiguous (409, 410, 420, 421, 422, 427), so no single range check
     * covers all of them, and each must be compared by its constant.
     */
    public static final int AD_TYPE_APP_NOTIFY = 409;
    public static final int AD_TYPE_APP_LUCKY_MONEY = 410;
    public static final int AD_TYPE_LUCKY_MONEY = 420;
    public static final int AD_TYPE_LUCKY_MONEY_NOTIFY = 421;
    public static final int AD_TYPE_HEADER_BG = 422;
    public static final int AD_TYPE_HEADER_BTN = 427;
    /**
     * This is the same -1 value used by the hide and turn-off switch codes.
     */
    public static final int RESET_DEFAULT_LOCKSCREEN = -1;
    public static final String PREF_SWITCH_WHEN_SCREEN_ON = "switch_screen_on";
    public static final String PREF_KILL_COMPETITOR_DELAY = "kill_competitor_delay";
    /**
     * Unlike most keys here, this string is upper case; keys are matched exactly, so the case must
     * not change.
     */
    public static final String FRESH_COLLECTED_FROM_DELETE = "FRESH_COLLECTED_FROM_DELETE";
    public static final int DEFAULT_KILL_COMPETITOR_DELAY = 300;
    public static final String PREF_AF_AD_FLOAT_ENABLE = "af_ad_float_enable";
    /**
     * The float and icon enable flags both default to true (see DEFAULT_AF_AD_ICON_ENABLE further
     * down).
     */
    public static final boolean DEFAULT_AF_AD_FLOAT_ENABLE = true;
    public static final String PREF_AF_AD_ICON_ENABLE = "af_ad_icon_enable";
    public static final String ACTION_MAGAZINE_SETTING = "qiku.intent.action.keyguard.magazine";
    public static final String PREF_LOCK_SCREEN_NEWS_DISABLE_BY_AD = "lock_screen_news_disable_by_ad";
    /**
     * Ad throttling defaults: cycle time 24 and interval 2 are floats, while frequency 5, max
     * exposure 3 and max click 1 are ints, so readers must use the matching numeric type.
     */
    public static final float AD_CYCLE_TIME_DEAFAULT = 24;
    public static final String AD_CYCLE_TIME = "cycle_time";
    public static final String AD_AD = "ad_id";
    /**
     * This key differs from AD_FREQUENCY only by the leading "0", so the two address different
     * entries.
     */
    public static final String AD_ALL_FREQUENCY = "0frequency";
    public static final int AD_FREQUENCY_DEAFAULT = 5;
    public static final String AD_FREQUENCY = "frequency";
    public static final String AD_INTERVAL = "interval";
    public static final float AD_INTERVAL_DEAFAULT = 2;
    /**
     * The two resource type tags are compared as strings: "img" for still images and "liveimg" for
     * the other kind.
     */
    public static final String IMG_RESOURCE_TYPE = "img";
    public static final String VLIFE_RESOURCE_TYPE = "liveimg";
    public static final String AD_MAX_EXPOSURE = "max_exposure";
    public static final int AD_MAX_EXPOSURE_DEAFAULT = 3;
    public static final String AD_MAX_CLICK = "max_click";
    public static final int AD_MAX_CLICK_DEAFAULT = 1;
    /**
     * "exposure_times" is also HOLIDAY_EXPOSURE_TIMES, and "max_exposure" and "click_times" are
     * likewise shared by an AD_ and a HOLIDAY_ constant, so within one store each pair names the
     * same entry.
     */
    public static final String AD_EXPOSURE_TIMES = "exposure_times";
    public static final String AD_CLICK_TIMES = "click_times";
    public static final String AD_FIRST_REQUSET_TIME = "first_requset_time";
    //最后展现时间
    public static final String AD_LAST_SHOW_TIME = "last_show_time";
    //最后请求时间
    public static final String AD_LAST_REQUSET_TIME = "last_request_time";
    public static final String MAGAZINE_TYPE = "magazine_type";
    public static final String UPGRADE_CONFIG = "upgrade_config";
    /**
     * These two values are the ones carried under EXTRA_UPDATE_TYPE.
     */
    public static final String UPDATE_TYPE_NEW = "new";
    public static final String UPDATE_TYPE_REORGANIZE = "reorganize";
    // 更新模式
    public static final String EXTRA_UPDATE_TYPE = "update_type";
    public static final String PREF_INSTALL_SILENT = "install_silent";
    public static final String PREF_INIT_MAGAZINE_LOCKSCREEN_TIME = "init_mgz_ls_time";
    public static final String UPGRADE_WIFI_AUTO = "upgrade_wifi_auto";
    //缓存升级开关
    public static final String UPGRADE_WIFI_AUTO_CACHE = "upgrade_wifi_auto_cache";
    public static final String UPGRADE_MOREBTN_CLICKED = "upgrade_morebtn_clicked";
    public static final String UPGRADE_DIALOG_TIP_NUM = "upgrade_dialog_tip_num";
    public static final String UPGRADE_DIALOG_TIP_INTERVAL = "upgrade_dialog_tip_interval";
    //升级安装的编号
    public static final String UPGRADE_INSTALL_CODE = "upgrade_install_code";

    public static final String FIRST_USE_SUBSCRIPTION_VIEW = "first_use_subscription_view";

    /**
     * SCHEME plus AUTHORITY form the base of every provider Uri below. The authority has to equal
     * the one the provider is registered under, or ContentResolver cannot route to it.
     */
    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.dalrira.magazine.utils.provider.MagazineContentProvider";

    /**
     * TABLE_ID is a column name. Every other TABLE_ string except TABLE_SUBSCRIBE is turned into a
     * Uri at the end of the class.
     */
    public static final String TABLE_ID = "id";
    public static final String TABLE_IMGS = "t_imgs";
    public static final String TABLE_SS = "t_ss";
    public static final String TABLE_SUBSCRIBE = "t_subscribe";
    public static final String TABLE_NEXTIMGS = "t_nextimgs";
    //上传展示量表
    public static final String TABLE_UPLOAD_PV = "t_upload_pv";
    public static final String TABLE_UPLOAD_BEHAVIOUR = "t_upload_behaviour";
    //服务器配置表
    public static final String TABLE_CONFIG = "t_config";
    public static final String TABLE_USER_ACTION = "t_user_action";
    public static final String TABLE_AD_TEMPLATES = "t_ad_templates";
    public static final String PREF_REQUEST_AD_TEMPLATES_LAST = "pref_request_ad_templates_last";
    public static final String TABLE_TOOL_CONFIG = "t_tool_config";
    public static final String TABLE_CLEAN_WHITE_LIST = "t_clean_white";
    public static final String TABLE_CLEAN_BLACK_LIST = "t_clean_black";
    /**
     * Behaviour tags are stored as strings, while the two PV types that follow are ints 1 and 2.
     */
    public static final String BEHAVIOUR_PV = "pv";
    public static final String BEHAVIOUR_CLICK = "click";
    public static final String BEHAVIOUR_COLLECT = "collect";
    public static final String BEHAVIOUR_SHARE = "share";
    public static final String BEHAVIOUR_DISLIKE = "dislike";
    public static final int PV_TYPE_SHOW = 1;
    public static final int PV_TYPE_CLICK = 2;
    public static final String PREF_PUSH_TEST = "push_test";
    public static final String PREF_LOCK_SCREEN_NEWS_SWITCH = "lock_screen_news_switch";
    public static final String SAVE_USER_SETTING_LOCKSCREEN_NEWS_OPEN = "save_user_setting_lockscreen_news_open";
    //sharedpreference
    public static final String SP_NAME_UPGRADE = "sp_upgrade";
    /**
     * The key is mixed case ("SS_type_changed") and has to be used exactly as written.
     */
    public static final String SS_TYPE_CHANGED = "SS_type_changed";
    //加密
    public static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
    public static final String ACTION_SUBSCRIPTION_CHANGE = "magazine_subscription_change_action";
    public static final String SYS_INTERVAL_STRING = "sys_interval";
    /**
     * Each ad slot has its own not-shown counter key, so the counts are kept separately.
     */
    public static final String PREF_CURRENT_BANNER_NOT_SHOW_COUNT = "banner_not_show_count";
    public static final String PREF_NATIVE_ITEM_AD_NOT_SHOW_COUNT = "native_item_ad_not_show_count";
    public static final String PREF_NATIVE_HEAD_BANNER_NOT_SHOW_COUNT = "native_head_banner_not_show_count";
    public static final String PREF_NATIVE_FOOT_AD_NOT_SHOW_COUNT = "native_foot_ad_not_show_count";
    public static final String PREF_NATIVE_HOVERING_BANNER_NOT_SHOW_COUNT = "native_hovering_banner_not_show_count";
    /**
     * These are Handler-style message codes 1 and 2, written in hex.
     */
    public static final int MSG_TOTAL_DOWNLOAD_PROGRESS_STATUS = 0x01;
    public static final int MSG_SINGLE_DOWNLOAD_PROGRESS_STATUS = 0x02;
    /**
     * The picture types are strings "1" to "3", so they must be compared with equals, not ==.
     */
    public static final String PICTRUE_TYPE_MAIN = "1";
    public static final String PICTRUE_TYPE_ICON = "2";
    public static final String PICTRUE_TYPE_BUTTON = "3";
    public static final String PREF_AUTO_UPDATE_INTERVAL = "auto_update_interval";
    public static final int DEFAULT_AUTO_UPDATE_INTERVAL = 4;
    public static final String SF_REFRESH_RATE = "sf_refresh_rate";
    public static final String SF_SETTING_DOWN_IMAGE_AUTO = "setting_img_down_auto";
    public static final String SAVE_USER_SETTING_DOWN_IMAGE_AUTO = "save_user_setting_img_down_auto";
    public static final String PREF_SWITCH_ADVIEW_CLICKAREA = "adview_click_area";
    public static final String PREF_SWITCH_ADVIEW_CLOSEBTN = "adview_closebtn";
    public static final String ACTION_GET_MAGAZINE_UPDATE_SIZE = "action.get.magazine.update.size";
    public static final String ACTION_GOT_MAGAZINE_UPDATE_SIZE_SUCCESS = "action.got.magazine.update.size.success";
    public static final String SD_CARD_GEN = "/.magazine/";
    /**
     * The full action string has to match between sender and receiver filter; several actions
     * share a prefix but are distinct strings.
     */
    public static final String ACTION_DOWN_IMAGE_PROGRESS = "com.levect.lockscreen.proa.ACTION_DOWN_IMAGE_PROGRESS";
    public static final String ACTION_DOWN_IMAGE_PROGRESS_START = "com.levect.lockscreen.proa.ACTION_DOWN_IMAGE_PROGRESS_START";
    public static final String ACTION_DOWN_IMAGE_PROGRESS_STOP = "com.levect.lockscreen.proa.ACTION_DOWN_IMAGE_PROGRESS_STOP";
    public static final String ACTION_REFRESH_UPGRADE_CONFIG = "com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS";
    public static final String ACTION_START_ACTIVITY_DISMISSING_KEYGUARD = "com.android.systemui.START_ACTIVITY_DISMISSING_KEYGUARD";

    public static final String ACTION_REFRESH_LOCK_VIEW = "com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW";
    public static final String ACTION_REFRESH_COLLECT_ITEM = "com.levect.lockscreen.proa.ACTION_REFRESH_COLLECT_ITEM";
    public static final String ACTION_START_ACTIVITY_DISMISSING_KEYGUARD_N = "action.start.activity.dismissing.keyguard";
    public static final String ACTION_SCAN_MAGAZINE_CLICK_SETTING = "action.scan.magazine.click.setting";
    public static final String ACTION_REFRESH_AD_TEMPLATES = "com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES";
    //退出广播
    public static final String ACTION_FINISH_ACTIVITY = "com.dalrira.magazine.api.action.FINISH_ACTIVITY";
    public static final String ACTION_UPDATE_SETTINGS = "com.dalrira.magazine.api.action.UPDATE_SETTINGS";
    public static final String ACTION_UPDATE_FIXED_PAGE_AD_CONFIG = "com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG";
    public static final String ACTION_UPDATE_TOOL_MENU_STATE = "com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE";
    public static final String PV_SHOW_TYPE_SCREEN_OFF = "screen_off";
    public static final String PV_SHOW_TYPE_SLIDE_LEFT = "left";
    public static final String PV_SHOW_TYPE_SLIDE_RIGHT = "right";
    /**
     * This is the same string as Intent.ACTION_BATTERY_CHANGED, which the system sends as a sticky
     * broadcast.
     */
    public static final String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    /**
     * This is the text form of ERROR_CODE (-999) below, for places that carry values as strings.
     */
    public static final String ERROR_CODE_STRING = "-999";
    /**
     * The suffix is appended to another name to form a per-item key; for example, "x" becomes
     * "x_config_last_modify_time".
     */
    public static final String POSTFIX_CONFIG_LAST_MODIFY_TIME = "_config_last_modify_time";
    public static final String HOLIDAY_EXPOSURE_TIMES = "exposure_times";
    public static final String HOLIDAY_END_TIME = "end_time";
    public static final String HOLIDAY_CLICK_URL = "click_url";
    public static final String HOLIDAY_START_TIME = "start_time";
    public static final String HOLIDAY_MAX_EXPOSURE = "max_exposure";
    public static final String HOLIDAY_CLICK_TIMES = "click_times";
    public static final String HOLIDAY_MAX_CLICK = "max_click";
    public static final String HOLIDAY_TYPE = "type";
    public static final String SWITCH_VALUE = "value";
    public static final int ERROR_CODE = -999;
    public static final boolean DEFAULT_AF_AD_ICON_ENABLE = true;
    public static final String SWITCH_DEFAULT_VALUE = "default_value";
    public static final String SWITCH_SCREEN_MAGAZINE_FROM_OTHER = "switch_screen_magazine_from_other";
    public static final String SWITCH_NAME = "switch_name";
    /**
     * This is the same string as HOLIDAY_ICON_URL.
     */
    public static final String SWITCH_ICON_URL = "icon_url";
    public static final String SWITCH_ENABLE = "enable";
    public static final Uri CALL_URI = Uri
            .parse(SCHEME + AUTHORITY);
    public static final Uri TABLE_IMGS_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_IMGS);
    public static final Uri TABLE_SS_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_SS);
    public static final Uri TABLE_NEXTIMGS_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_NEXTIMGS);
    //上传展示量表
    public static final Uri TABLE_UPLOAD_PV_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_UPLOAD_PV);
    public static final Uri TABLE_UPLOAD_BEHAVIOUR_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_UPLOAD_BEHAVIOUR);
    //服务器配置表
    public static final Uri TABLE_CONFIG_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_CONFIG);
    public static final Uri TABLE_USER_ACTION_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_USER_ACTION);
    public static final Uri TABLE_AD_TEMPLATES_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_AD_TEMPLATES);
    public static final Uri TABLE_TOOL_CONFIG_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_TOOL_CONFIG);
    public static final Uri TABLE_CLEAN_WHITE_LIST_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_CLEAN_WHITE_LIST);
    public static final Uri TABLE_CLEAN_BLACK_LIST_URI = Uri
            .parse(SCHEME + AUTHORITY + "/" + TABLE_CLEAN_BLACK_LIST);
}
