/*
 * Holds the names of analytics events, the attribute keys sent with them, and a few fixed
 * attribute values, all as public constants for the magazine app's reporting code. The class has
 * no methods and no shared mutable state; callers read the fields directly and put them into their
 * report payloads. Every public field is static final, and each String and the boolean is a
 * compile-time constant, so the Java compiler copies the value into every class that reads it.
 * Changing a value here therefore takes effect elsewhere only after those classes are recompiled.
 * Several constants share the same string, so a receiver can't tell them apart by value.
 */
package com.dalrira.magazine.network.report;

/**
 * Only constants live here, so nothing needs to be created or set up before a field is read.
 */
public class ReportEvent {

    /**
     * Unlike every other field, this one is neither public nor static, so it exists only on an
     * instance of this class and code outside the class can't reach it.
     */
    private final String TAG = "ReportEvent";
    public static final String EVENT_MAGAZINE = "magazine";
    /**
     * A static final boolean with a literal initializer is a compile-time constant, so any reading
     * code gets false built in at compile time; flipping it means rebuilding that code too.
     */
    public static final boolean isALDEBUG = false;

    /*杂志APP事件*/
    public static final String EVENT_MAGAZINE_SWITCH = "magazine_switch";//杂志开关控制事件
    /**
     * The ac_ prefix groups these event names together, so a sender choosing between create,
     * destroy, disabled and disallow must pass exactly one of these strings, because matching is
     * by the exact characters.
     */
    public static final String EVENT_AC_START_ACTIVITY = "ac_start_activity";//安全中心拉活“绑定杂志”事件
    public static final String EVENT_AC_CREATE = "ac_create";
    public static final String EVENT_AC_DESTROY = "ac_destroy";
    public static final String EVENT_AC_DISABLED = "ac_disabled";
    public static final String EVENT_AC_DISALLOW = "ac_disallow";
    public static final String EVENT_AC_ONLY_SWITCH_OFF = "ac_only_switch_off";
    public static final String EVENT_KILL_APP = "kill_app";//APP被杀死事件
    /**
     * "bind_mgz" and "mgz_binded" are distinct event names, and "mgz_binded_call" is distinct from
     * both, so the three are counted separately on the receiving side.
     */
    public static final String EVENT_BIND_MGZ = "bind_mgz";
    public static final String EVENT_MGZ_BINDED = "mgz_binded";//杂志绑定事件
    public static final String EVENT_MGZ_BINDED_CALL = "mgz_binded_call";//杂志绑定call事件
    public static final String EVENT_PULL_MGZ_WITH_AC = "pull_mgz_with_ac";
    public static final String EVENT_PULL_MGZ_IN_AC = "pull_mgz_in_ac";
    /**
     * This is the event name; the package and class attributes sent with it use the separate keys
     * "package_name" and "class_name" declared further down.
     */
    public static final String EVENT_ID_TOP_APP = "top_package";
    public static final String EVENT_MAGAZINE_COLLECT = "magazine_collect";//收藏杂志
    public static final String EVENT_MAGAZINE_UNCOLLECT = "magazine_uncollect";//取消收藏杂志
    public static final String EVENT_MAGAZINE_LOADED = "magazine_loaded";//杂志加载完成事件
    public static final String EVENT_MAGAZINE_AUTOUPATE = "magazine_autoupate";//杂志数据自动上拉刷新事件
    public static final String EVENT_MAGAZINE_WEB_VIEW = "magazine_web_view";//杂志的点击事件
    public static final String EVENT_MAGAZINE_CLICK_SETTINGS = "magazine_click_settings";//杂志点击设置事件（杂志首页点击进入杂志设置页面）
    public static final String EVENT_MAGAZINE_SETTING = "magazine_setting";//杂志设置事件（在杂志设置页面设置开关状态）
    public static final String EVENT_MAGAZINE_CLICK_SUBSCRIPTION = "magazine_click_subscription";//杂志点击杂志订阅事件（点击栏目订阅按钮事件）
    public static final String EVENT_CLICK_SUBSCRIPTION = "click_subscription";//杂志点击杂志订阅事件（在杂志订阅页面点击“完成”事件）
    public static final String EVENT_SUBSCRIBE = "subscribe";//杂志订阅事件
    public static final String EVENT_UNSUBSCRIBE = "magazine_unsubscribe";//杂志退订事件
    public static final String EVENT_MAGAZINE_WEB_VIEW_CREATE = "magazine_web_view_create";//加载webview
    public static final String EVENT_CLICK_LINK = "click_link";
    public static final String EVENT_CLICK_TAG = "click_tag";
    /**
     * An attribute key rather than an event name: it rides along as a field on an event such as
     * click_tag.
     */
    public static final String TAG_INDEX = "tag_index";
    public static final String EVENT_MAGAZINE_SHARE = "magazine_share";//分享事件
    public static final String EVENT_SHARE = "share";
    public static final String EVENT_MAGAZINE_SHOW_RECOMMENDATION_SWITCH = "show_recommendation_switch";//推荐显示开关
    public static final String EVENT_THEME_INSTALL = "theme_install";//菜单拉起主题
    public static final String EVENT_SHOW_MENU = "show_menu";
    public static final String EVENT_MENU_TOOL_CLICK = "tool_module_click";
    public static final String EVENT_MENU_TOOL_SHOW = "tool_module_show";
    /**
     * Attribute key whose value names which tool was clicked or shown in the two tool_module
     * events above.
     */
    public static final String ATTRS_MENU_TOOL_CLICK_NAME = "tool_name";
    public static final String EVENT_UPGRADE_TASK = "upgrade_task";
    public static final String EVENT_NOT_DOWNLOAD_OVER_ONE_DAY = "not_download_over_one_day";

    //开关事件标签
    public static final String EVENT_LABEL_AUTOUPDATE_OFF = "autoupdate_off";
    /**
     * Labels, not event names: a switch event carries one of these to say which state it moved to,
     * e.g. "switch_on" or "switch_off".
     */
    public static final String EVENT_LABEL_AUTOUPDATE_ON = "autoupdate_on";
    public static final String EVENT_LABEL_CLICK = "click"; //按钮
    public static final String EVENT_LABEL_SWITCH_OFF = "switch_off";
    public static final String EVENT_LABEL_SWITCH_ON = "switch_on";

    //原生页面事件
    public static final String EVENT_NATIVE_PAGE_CLOSE = "native_page_close";
    public static final String EVENT_NATIVE_PAGE_CREATE = "native_page_create";
    public static final String EVENT_NATIVE_PAGE_FUNCTION = "native_page_function";
    /**
     * The value mixes upper and lower case ("native_page_LoadComplete") while its siblings are all
     * lower case, and string comparison in Java is case-sensitive, so it must be sent exactly as
     * written.
     */
    public static final String EVENT_NATIVE_PAGE_LOADCOMPLETE = "native_page_LoadComplete";

    /** SDK结算事件参数 **/
    public static final String KEY_SCREEN_ON = "screen_on";
    public static final String KEY_SCREEN_OFF_NOW = "screen_off_now";
    public static final String KEY_SCREEN_OFF = "screen_off";
    public static final String KEY_SCREEN_LOCKED = "screen_locked";
    public static final String KEY_POWER_CONNECTED = "power_connected";
    /**
     * Same string as ID_SWITCH_SCREEN_ON further down; changing one constant does not change the
     * other.
     */
    public static final String KEY_SWITCH_SCREEN_ON = "switch_screen_on";
    public static final String KEY_CUR_TIME = "cur_time";
    public static final String KEY_NOT_ACT_POS = "not_act_pos";
    public static final String KEY_ACT_POS = "act_pos";
    public static final String KEY_LAST_TIME = "last_time";
    public static final String KEY_LAST_TIME_REQUEST = "last_time_request";
    public static final String KEY_GET_NEW_TASK = "get_new_task";
    public static final String KEY_RESULT = "result";
    public static final String KEY_UPGRADE_SETTING_SHOW = "upgrade_setting_show";
    public static final String KEY_UPGRADE_SETTING_CLICK = "upgrade_setting_click";
    public static final String KEY_UPGRADE_POPUP_SHOW = "upgrade_popup_show";
    public static final String KEY_UPGRADE_POPUP_CONFIRM = "upgrade_popup_confirm";
    public static final String KEY_UPGRADE_POPUP_CLOSE = "upgrade_popup_close";
    public static final String KEY_UPGRADE_RED_DOT_CLICK = "upgrade_red_dot_click";
    public static final String KEY_UPGRADE_RED_DOT_CONFIRM = "upgrade_red_dot_confirm";
    public static final String KEY_BEGIN_DOWNLOAD_APK = "begin_download_apk";
    public static final String KEY_FINISH_DOWNLOAD_APK = "finish_download_apk";
    public static final String KEY_NETWORK_POPUP_SHOW = "network_popup_show";
    public static final String KEY_NETWORK_POPUP_UPGRADE = "network_popup_upgrade";
    public static final String KEY_NETWORK_POPUP_WIFI = "network_popup_wifi";
    public static final String KEY_UPGRADE_SUCCESS = "upgrade_success";
    public static final String KEY_ONLY_ON_WIFI = "only_on_wifi";
    /**
     * Same string as EVENT_MAGAZINE_SWITCH, so as a key and as an event name the two read
     * identically.
     */
    public static final String KEY_MAGAZINE_SWITCH = "magazine_switch";
    public static final String KEY_CLEAR_MEMORY_SWITCH = "clear_memory_switch";
    public static final String KEY_KILL_COMPETE_SWITCH = "kill_compete_switch";//安全中心拉活进程互斥强杀开关
    public static final String KEY_KEYGUARD_ACTIVITY_SWITCH = "keyguard_activity_switch";//安全中心拉活杂志并解锁开关
    public static final String KEY_ALLOW_MOBILE_DATA= "allow_mobile_data";//自动更新是否允许移动流量
    public static final String KEY_INSTALL_SILENT= "install_silent";//自动升级是否静默安装
    public static final String KEY_CHANNEL = "phone_channel";
    public static final String KEY_MODEL = "phone_model";
    /**
     * Result values, set under KEY_RESULT or similar keys to say whether an operation succeeded.
     */
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    /**
     * This is the four-letter text "null", not the Java null reference: an attribute set to it is
     * a real non-null string, and a String.equals check against a real null is false.
     */
    public static final String NULL = "null";
    public static final String ID_SWITCH_SCREEN_ON = "switch_screen_on";//开关屏
    public static final String ID_VERSION_CODE = "version_code";//版本号
    public static final String ID_POSITION = "position";//拉活进程位置
    /**
     * Key whose value reports the magazine switch state in the settlement event.
     */
    public static final String ON_OFF_STATE = "on_off_state";//结算事件     杂志开关状态
    public static final String TYPE_ID = "type_id";//启动app事件（不启动类型）    应用类型ID
    public static final String NETWORK_TYPE = "network_type";//网络类型
    public static final String KEY_SHOW_MAGAZINE_SWITCH = "show_magazine_switch";

    /**
     * The constant name ends in CLCLICK, but the value is "pv_click", and the value is what gets
     * sent.
     */
    public static final String EVENT_PV_SHOW = "pv_show";//PV曝光次数
    public static final String EVENT_PV_CLCLICK = "pv_click";//PV点击次数
    public static final String EXPOSURE_EFFECT = "exposure_effect";//广告检测
    public static final String VALID = "valid";//有效
    public static final String INVALID = "invalid";//无效
    public static final String IMAGE_ID = "image_id";//广告ID
    public static final String SID = "sid";
    public static final String CHAOMENG = "chaomeng";
    public static final String ME_REL = "me_rel";
    public static final String LOCK_SCREEN = "lock_screen";
    /**
     * Ad slot identifiers held as decimal strings; they must be compared with String.equals, not
     * parsed and compared as numbers, and every identifier in this group is distinct.
     */
    public static final String REAPER_PV_AD_ID_NATIVE_HEAD_HAOKAN = "1441";
    public static final String REAPER_PV_AD_ID_NATIVE_CONTENT_HAOKAN = "1442";
    public static final String REAPER_PV_AD_ID_NATIVE_BOTTOM_HAOKAN = "1443";
    public static final String REAPER_PV_AD_ID_NATIVE_BOTTOM_HOVERING_HAOKAN = "1444";
    public static final String REAPER_PV_AD_ID_H5_BOTTOM_HOVERING = "1406";
    public static final String REAPER_PV_AD_ID_INFO_FLOW_COVER_IMAGE = "1372";
    public static final String REAPER_PV_AD_ID_INFO_FLOW_BIG_IMAGE = "1201";
    public static final String REAPER_PV_AD_ID_INFO_FLOW_BG_IMAGE = "1429";
    public static final String REAPER_PV_AD_ID_NATIVE_HEAD_YUEKE ="1500";
    public static final String REAPER_PV_AD_ID_NATIVE_CONTENT_YUEKE ="1501";
    public static final String REAPER_PV_AD_ID_NATIVE_BOTTOM_YUEKE ="1502";
    public static final String REAPER_PV_AD_ID_NATIVE_BOTTOM_HOVERING_YUEKE ="1503";
    /**穿山甲信息流答题广告位*/
    public static final String REAPER_PV_AD_ID_INFO_FLOW_BIG_IMAGE_CSJ ="1512";
    /**杂志应用首页事件*/
    public static final String EVENT_MAGAZINE_LOCKSCREEN_LOADED = "magazine_lockscreen_loaded";//首次进入应用事件包括绑定SDK前和绑定SDK后
    /**
     * The _fail and _abort variants below are separate event names, so success, failure and abort
     * of the same action are three different events rather than one event with a result attribute.
     */
    public static final String EVENT_SET_MAGAZINE_LOCKSCREEN = "set_magazine_lockscreen";//首页设置杂志为锁屏事件
    public static final String EVENT_SET_MAGAZINE_LOCKSCREEN_FAIL = "set_magazine_lockscreen_fail";
    public static final String EVENT_SET_MAGAZINE_LOCKSCREEN_ABORT = "set_magazine_lockscreen_abort";
    public static final String EVENT_SET_DEFAULT_LOCKSCREEN = "set_default_lockscreen";//首页加载时如果杂志开关被关闭，设置默认锁屏为默认生效事件
    public static final String EVENT_NOT_INIT_MAGAZINE_LOCKSCREEN = "not_init_magazine_lockscreen";//首次进入应用如果默认锁屏不是杂志，未点击设置,且3天内未被绑定，设置默认锁屏为默认不生效事件
    public static final String EVENT_INIT_MAGAZINE_LOCKSCREEN_LOADED = "init_magazine_lockscreen_loaded";//首次进入应用打开那个页面事件（包括绑定了SDK和没绑定两种事件）
    public static final String EVENT_INIT_MAGAZINE_LOCKSCREEN_THIRD = "init_magazine_lockscreen_third";//首次进入应用如果默认锁屏为第三方，点击状态栏数据流量，设置默认锁屏为第三方生效事件

    /** SDK新事件参数 **/
    public static final String EVENT_BROWSE_NUM = "browse_num";//埋点统计收藏页入口点击「杂志订阅」按钮曝光和点击次数
    /** 应用内页面key **/
    public static final String CONTENT_PAGE = "content_page";//页面（结算事件点击界面进入web内容页面key）
    /**
     * Attribute key whose value is expected to be a page address string.
     */
    public static final String SQUEEZE_PAGE_URL = "squeeze_page_url";
    // ********************************** Provider日志事件 **********************************
    public static final String ADREQUESTTIMEOUT = "AdRequestTimeout";

    /** 广告展示类型 **/
    /**全屏开屏**/
    public static final String AD_SHOW_TYPE_FULLSCREEN = "1";
    /**信息流-模板，插屏、半屏**/
    public static final String AD_SHOW_TYPE_TEMPLATE = "2";
    /**信息流-大图含标题**/
    public static final String AD_SHOW_TYPE_BANNEL = "3";
    /**信息流-视频**/
    public static final String AD_SHOW_TYPE_VIDEO = "4";
    /** 视频信息流 **/
    public static final String AD_SHOW_TYPE_DRAW_VIDEO = "5";

    /**
     * MODULE_CLICK and MODULE_SHOW are event names; MODULE_NAME is the key under which the
     * module's name, e.g. WELL_CHOSEN, is attached.
     */
    public static final String MODULE_CLICK = "module_click";//模块位置点击事件

    public static final String MODULE_SHOW = "module_show";//模块位置展示事件

    public static final String MODULE_NAME = "module_name";//模块位置点击事件属性

    /**
     * WELL_CHOSEN and KEY_WELL_CHOSEN are the same string "well_chosen", usable interchangeably
     * whether it serves as the module name value or as a key.
     */
    public static final String WELL_CHOSEN = "well_chosen";//模块名称

    public static final String KEY_WELL_CHOSEN = "well_chosen";

    public static final String TAB_SHOW = "tab_show";

    public static final String TAB_TYPE = "tab_type";

    /**
     * The three tab values, sent under TAB_TYPE; index 0 is "screen_show", 1 is "picture_show", 2
     * is "tools_flow_show", so valid indexes run from 0 to 2 and index 3 throws
     * ArrayIndexOutOfBoundsException. Being an array, this is the only public constant the
     * compiler does not inline.
     */
    public static final String[] TAB_TYPES = {"screen_show", "picture_show", "tools_flow_show"};

    /**
     * Identical strings to KEY_SCREEN_ON and KEY_SCREEN_OFF above.
     */
    public static final String SCREEN_ON = "screen_on";

    public static final String SCREEN_OFF = "screen_off";

    public static final String HIDE_TYPE = "hide_type";

    public static final String CLICK_APP_NAME = "click_app_name";

    public static final String TITLE = "title";

    public static final String SHOW_TIME = "show_time";

    public static final String RECENT_APP_MODULE = "recent_app_module";

    public static final String ATTRS_GAME_ICON_CLICK = "game_icon_click";
    public static final String ATTRS_GAME_ICON_SHOW = "game_icon_show";
    public static final String ATTRS_NEWS_ICON_CLICK = "news_icon_click";
    public static final String ATTRS_NEWS_ICON_SHOW = "news_icon_show";
    public static final String ATTRS_NEWS_NEWS_SLIDE = "news_slide";

    public static final String SHOW_APP_NAME = "show_app_name";
    public static final String DAILY_ID = "daily_id";
    public static final String SHOW_TYPE = "show_type";
    /**
     * CLICK_TYPE and EVENT_CLICK_TYPE both hold "click_type", so either name yields the same key.
     */
    public static final String CLICK_TYPE = "click_type";
    public static final String EVENT_CLICK_TYPE = "click_type";
    /**
     * The sent key is the short form "err_msg", not the constant's name in lower case.
     */
    public static final String ERROR_MSG = "err_msg";

    //ADSDK事件
    public static final String SDK_ADREQUEST = "SDK_AdRequest";//SDK广告请求
    /**
     * Client-side request names use the "Client_" prefix and capitalised words, distinct from the
     * lower-case "ad_request" of AD_REQUEST further down.
     */
    public static final String CLIENT_ADREQUEST = "Client_AdRequest";//客户端广告请求
    public static final String CLIENT_ADREQUEST_NO_POSITION_AGAIN = "Client_AdRequest_No_Position_again";//无广告位重新请求
    public static final String CLIENT_ADREQUEST_ERROR = "Client_AdRequest_Error";//广告请求失败
    /**
     * "AdFill" and "AdFill2" are separate event names, so counts under one never include the
     * other.
     */
    public static final String ADFILL = "AdFill";
    public static final String ADFILL2 = "AdFill2";
    public static final String ADCLICK = "AdClick";
    public static final String ADSHOW = "AdShow";
    /**
     * Lower-case "adid" differs from KEY_ADID's "ADID"; because keys match case-sensitively, a
     * payload using one is not found by a lookup with the other.
     */
    public static final String ADID = "adid";
    public static final String AD_ON_OFF = "AD_on_off";
    public static final String AD_BINDSERVICE_FAIL = "AD_BindServiceFail";
    public static final String AD_H5 = "AD_H5";//广告落地页

    public static final String KEY_STYLE = "style";
    public static final String KEY_SLIDE = "slide";
    public static final String KEY_SLIDE_BOTTOM = "slide_bottom";
    public static final String KEY_STAY_TIME = "stay_time";
    public static final String KEY_PARAGRAPH_SHOW_NUM = "paragraph_show_num";//段落展现
    public static final String KEY_TOP_PACKAGE = "package_name";
    public static final String KEY_TOP_CLASS_NAME = "class_name";
    public static final String MODULE_FLOW_REQUEST = "module_flow_request";
    public static final String MODULE_REQUEST = "modules_request";
    public static final String KEY_LOCK_SCREEN_NEWS_FULL = "show_news_flow";
    public static final String KEY_LOCK_SCREEN_NEWS_SHOW = "show_news_popup";
    public static final String KEY_LOCK_SCREEN_NEWS_CLOSE_PAGE = "close_news_popup";
    public static final String EVENT_LOCK_SCREEN_NEWS = "news_post";
    public static final String KEY_LOCK_SCREEN_NEWS_STATE = "news_on_off_state";
    /**
     * The two allowed values for KEY_LOCK_SCREEN_NEWS_STATE; "news_on_off" in the next constant is
     * a different key from "news_on_off_state".
     */
    public static final String VALUE_LOCK_SCREEN_NEWS_STATE_OFF = "off";
    public static final String VALUE_LOCK_SCREEN_NEWS_STATE_ON = "on";
    public static final String KEY_LOCK_SCREEN_NEWS_SWITCH_OFF = "news_on_off";

    //惊喜锁屏数据上报
    public static final String KEY_AD_TEMPLATES_ID = "AdTemplates_ID";
    /**
     * Keys here use capitalised words ("AdSource", "RequestTime"), while "when" is all lower case,
     * so each key must be used exactly as written.
     */
    public static final String KEY_ADID = "ADID";
    public static final String KEY_MID = "Mid";
    public static final String KEY_ADSOURCE = "AdSource";
    public static final String KEY_ADSUBSOURCE = "AdSubSource";
    public static final String KEY_REQUESTTIME = "RequestTime";
    public static final String KEY_WHEN = "when";
    public static final String KEY_WHERE = "Where";
    public static final String KEY_ADSHOWTYPE = "AdShowType";
    public static final String KEY_REQUESTSTATUS = "RequestStatus";
    public static final String KEY_ADPOSITION = "AdPosition";
    public static final String KEY_TAG = "Tag";

    public static final String EVENT_AD_CONFIG_NOT_EXIST = "ad_config_not_exist";
    public static final String EVENT_AD_CONFIG_POS = "ad_config_pos";
    public static final String EVENT_REQUEST_AD = "request_ad";

    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String EVENT_ADVERTISEMENT_NOT_SHOW = "advertisement_not_show";

    public static final String EVENT_COLLECT = "collect";
    public static final String EVENT_DELETE = "delete";

    public static final String EVENT_EXCHANGE = "exchange";//兑换成功事件
    public static final String EVENT_EXCHANGE_DOWNLOAD = "exchange_download";//刮刮卡兑换下载事件
    public static final String EVENT_PINNED = "pinned";//首页浏览事件
    public static final String EVENT_PINNED_WITH_POSITION = "pinned_with_position";//首页浏览事件
    /**
     * The two result values a lock-screen switch is reported with; the sent strings are
     * "success_changed" and "success_unchanged" regardless of the constant names' spelling.
     */
    public static final String SUCCESS_CHENGED = "success_changed";//锁屏切换属性值
    public static final String SUCCESS_UNCHENGED = "success_unchanged";//锁屏未切换属性值
    public static final String EVENT_CLOUD_SWITCH_STATE = "cloud_switch_state";//开关状态
    public static final String EVENT_CLOUD_SWITCH_CHANGE = "cloud_switch_change";//开关改变状态

    public static final String EVENT_APP_CREATE = "app_create";
    public static final String EVENT_AUTO_CHECK_DOWNLOAD_MGZ_ABORT = "auto_check_download_mgz_abort";
    public static final String EVENT_AUTO_CHECK_DOWNLOAD_MGZ_SUCCESS = "auto_check_download_mgz_success";

    public static final String EVENT_APP_INSTALL_SUCCESS = "app_install_success";
    public static final String EVENT_APP_INSTALL_FAIL = "app_install_fail";
    public static final String EVENT_APP_DOWNLOAD_COMPLETED = "download_completed";
    public static final String EVENT_APP_DOWNLOAD_ERROR = "download_error";

    //本端广告SDK事件
    public static final String AD_REQUEST = "ad_request";
    public static final String AD_UPDATE = "ad_update";
    public static final String AD_SHOW = "ad_show";
    public static final String AD_SHOW_FAILED = "ad_show_failed";
    public static final String AD_CLICK = "ad_click";
    /**
     * The constant name reads SRCOLL, but the string sent is "ad_scroll_request".
     */
    public static final String AD_SRCOLL_REQUEST = "ad_scroll_request";

    /**
     * Event name for PV reports; it is a different string from the CHAOMENG attribute value
     * "chaomeng" above.
     */
    public static final String EVENT_REAPER_AD_PV = "chaomeng_ad_pv";
    /**
     * The short value "mgz" differs from EVENT_MAGAZINE's "magazine", so the two are not
     * interchangeable.
     */
    public static final String MAGAZINE = "mgz";

    // ********************************** SDK日志事件 **********************************
    public static final String AD_EVENTS = "ad_events";
    /**
     * The numbered prefixes make these names sort in step order as plain strings, e.g.
     * "ad_1_preload" comes before "ad_2_realstart" because '1' sorts before '2'; a tenth step
     * written "ad_10_..." would sort before "ad_2_...".
     */
    public static final String EVENT_AD_PRELOAD = "ad_1_preload";
    public static final String EVENT_AD_REAL_START = "ad_2_realstart";
    public static final String EVENT_AD_START_DOWN = "ad_3_startdown";
    public static final String EVENT_BINDER_TO_START = "ad_4_binder_to_start";
    public static final String EVENT_ONPRELOAD = "ad_5_onpreload";

    // ********************************** Module Key值 **********************************
    public static final String REQUEST = "request";//request事件
    /**
     * Paired with REQUEST: REQUEST names the event and REQUEST_STATUS is the key for its outcome
     * value.
     */
    public static final String REQUEST_STATUS = "request_status";//request事件对应值

    // ********************************** SOURCE来源 **********************************
    public static final String SYSTEMUI = "sysui";
    public static final String SYSTEMUI_VERSIONNAME = "systemui_versionname";
    public static final String THEME_APP_VERSIONNAME = "theme_app_versionname";

    public static final String EVENT_SHOW = "show";//页面展示
    public static final String EVENT_CANCEL_COLLECT = "cancel_collect";

    /**展示-显示*/
    public static final String EVENT_SHOW2 = "show2";

    /**
     * Like EVENT_SHOW and EVENT_SHOW2, these are bare event names with no attribute keys tied to
     * them in this class.
     */
    public static final String EVENT_ACTIVE = "active";
    public static final String EVENT_SHOW_TYPEPAGE = "show_typepage";
    public static final String EVENT_SHOW_TYPEPAGE_CLICK = "show_typepage_click";

    /**
     * Event name for load failures; the error detail, if sent, would go under a separate key such
     * as ERROR_MSG.
     */
    public static final String EVENT_LOAD_EXCEPTION = "load_exception";

    /**
     * One key whose value packs time zone, language and country together, going by its inline
     * comment.
     */
    public static final String ZONE0_ZONE1_LANG_COUNTRY = "zone0_zone1_lang_country"; //时区/时区/语言/国家信息


}
