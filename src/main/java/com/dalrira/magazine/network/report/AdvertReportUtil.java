/*
 * Builds string-keyed attribute maps for ad lifecycle, ad setting and app status events, and hands
 * each map with an event id to the ReportUtils singleton obtained from the caller's Context. Most
 * ad lifecycle methods pass their base id through amendReportEvent. That method asks AdvertAgency
 * whether the feature type is an activity one and, if so, appends "_ac", so one event name splits
 * into two streams. Every public report method returns at once on a null Context. Only reportMeRel
 * runs on a ThreadPoolUtil worker; it gathers device and build descriptors and caches the package
 * resource path in the static originalPath field and in default SharedPreferences.
 */
package com.dalrira.magazine.network.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.magazine.MagazineApplication;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.keyguard.advert.process.AdvertAgency;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QDASHeadUtils;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * 打点上报工具类
 */
public class AdvertReportUtil {

    private static final String TAG = "Advert.AdvertReportUtil";

    /** 下载开始 */
    public static final String DOWNLOAD_START = "Download_start";
    /** 下载完成 */
    public static final String DOWNLOAD_COMPLETE = "Download_complete";
    /** 下载失败 */
    public static final String DOWNLOAD_FAILED = "Download_failed";


    /** 安装开始 */
    public static final String INSTALL_START = "install_start";
    /** 安装完成 */
    public static final String INSTALL_COMPLETE = "install_complete";
    /** 安装失败 */
    public static final String INSTALL_FAILED = "install_failed";

    public static final String APPNAME = "Appname";

    public static final String INSTALL_APPNAME = "install_appname";

    /**
     * Process-wide cache for reportMeRel; it is reloaded only while empty, so once filled it is
     * never read from preferences again in this process.
     */
    private static String originalPath = "";

    /**
     * 广告请求   客户端再此模块向广告服务发送
     * @param reaquestStatus  广告请求结果
     * @param mid  广告位ID
     * @param adSource  广告大源
     * @param adPostion  广告位
     * */
    public static void reportClientAdRequest(Context context,String reaquestStatus , String mid , String adSource ,
                                             String adPostion , String adid, int featureType) {

        // A null Context makes the call a no-op: no map is built, nothing is logged and nothing is
        // sent.
        if(context == null) return;

        // Null arguments go into the map as null values, which HashMap accepts, and they are
        // passed on unchanged.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("RequestStatus", reaquestStatus);
        hashMap.put("Mid", mid);
        hashMap.put("ADID", adid);
        hashMap.put("AdSource", adSource);
        hashMap.put("AdPosition", adPostion);

        NLog.d(TAG,"reportClientAdRequest " + hashMap);
        // The id becomes "Client_AdRequest_ac" when AdvertAgency treats featureType as an activity
        // feature, otherwise it stays "Client_AdRequest".
        ReportUtils.getInstance(context).onEvent(amendReportEvent("Client_AdRequest", featureType), hashMap);
    }

    /** 请求广告结果
     * @param reaquestStatus 广告请求结果
     * */
    public static void reportSDKAdRequestResult(Context context, String reaquestStatus, int featureType){

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("RequestStatus", reaquestStatus);
        NLog.d(TAG,"reportSDKAdRequestResult " + hashMap);
        // Uses the same SDK_AdRequest id as the sub-source and detail reports below; only the
        // attribute keys tell the three apart.
        ReportUtils.getInstance(context).onEvent(amendReportEvent("SDK_AdRequest", featureType), hashMap);
    }

    /**
     * 广告请求细化 (请求结果 成功(fill)的广告子源)
     * @param adSubSource 广告子源
     * */
    public static void reportSDKAdRequestSubSourceResult(Context context, String adSubSource, int featureType){

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSubSource", adSubSource);
        NLog.d(TAG,"reportSDKAdRequestSubSourceResult " + hashMap);
        // A fill's sub-source is sent as its own event under SDK_AdRequest, not merged into the
        // status event.
        ReportUtils.getInstance(context).onEvent(amendReportEvent("SDK_AdRequest", featureType) , hashMap);
    }

    /** 广告请求细化 (请求结果 成功(fill)的广告详细信息)
     * @param adSource  广告大源
     * @param mid  广告位ID
     * @param adPostion  广告位
     * @param requestTime 请求时间戳
     *
     * */
    public static void reportSDKAdRequestDetailResult(Context context, long requestTime, String adSource,
                                                      String mid, int adPostion, int featureType){

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Milliseconds are cut to whole seconds by integer division, e.g. 12345678 becomes
        // "12345".
        hashMap.put("RequestTime", String.valueOf(requestTime / 1000));
        hashMap.put("AdSource", adSource);
        hashMap.put("Mid", mid);
        // The int slot is turned into text so every attribute value is a String, e.g. 3 becomes
        // "3".
        hashMap.put("AdPosition", String.valueOf(adPostion));
        NLog.d(TAG,"reportSDKAdRequestDetailResult " + hashMap);
        ReportUtils.getInstance(context).onEvent(amendReportEvent("SDK_AdRequest", featureType), hashMap);
    }

    /**
     * 广告请求超时
     * */
    public static void reportAdRequestTimeout(Context context, String mid, String adSource,
                                              int adPostion, String adid, int featureType){
        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSource", adSource);
        hashMap.put("Mid", mid);
        hashMap.put("AdPosition", String.valueOf(adPostion));
        hashMap.put("ADID", adid);
        NLog.d(TAG,"reportAdRequestTimeout "+ hashMap);
        // Unlike the fill reports, a timeout carries no sub-source, because none was filled.
        ReportUtils.getInstance(context).onEvent(amendReportEvent("AdRequestTimeout", featureType),hashMap);
    }

    /**
     * 广告填充   广告请求回调
     * @param adSource  广告大源
     * @param adSubSource 广告子源
     * @param adPostion  广告位
     * @param mid  广告位ID
     * @param tag   广告广告的请求时的标识
     * @param adid 广告id
     * */
    public static void reportAdFill(Context context, String tag, String adSource, String adSubSource,
                                    int adPostion, String mid,  String adid, int featureType) {

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSource", adSource);
        hashMap.put("AdSubSource", adSubSource);
        hashMap.put("AdPosition", String.valueOf(adPostion));
        hashMap.put("Mid", mid);
        hashMap.put("ADID", adid);
        // Tag carries the caller's request marker so a fill can be matched to its request;
        // reportAdFill2 leaves it out and uses the separate AdFill2 id.
        hashMap.put("Tag", tag);
        NLog.d(TAG,"reportAdFill " + hashMap);
        ReportUtils.getInstance(context).onEvent(amendReportEvent("AdFill", featureType),hashMap);
    }

    /**
     * 广告填充
     * @param adSource  广告大源
     * @param adSubSource 广告子源
     * @param adPostion  广告位
     * @param mid  广告位ID
     * @param adid 广告id
     * */
    public static void reportAdFill2(Context context, String adSource, String adSubSource,
                                     int adPostion, String mid,  String adid, int featureType) {
        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSource", adSource);
        hashMap.put("AdSubSource", adSubSource);
        hashMap.put("AdPosition", String.valueOf(adPostion));
        hashMap.put("Mid", mid);
        hashMap.put("ADID", adid);
        NLog.d(TAG,"reportAdFill2 " + hashMap);
        // Same five keys as reportAdFill without Tag, sent under "AdFill2" or "AdFill2_ac".
        ReportUtils.getInstance(context).onEvent(amendReportEvent("AdFill2", featureType),hashMap);
    }

    /**
     * 广告展示
     * @param adSource  广告大源
     * @param adSubSource 广告子源
     * @param adPostion  广告位
     * @param mid  广告位ID
     * @param adid 广告id
     * */
    public static void reportAdShow(Context context,  String adSource,  String adSubSource,
                                    int adPostion,  String mid, String adShowType, String adid, int featureType){

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSource", adSource);
        hashMap.put("AdSubSource", adSubSource);
        hashMap.put("AdPosition", String.valueOf(adPostion));
        hashMap.put("Mid", mid);
        // AdShowType is the only key that show and click add beyond the fill attributes.
        hashMap.put("AdShowType", adShowType);
        hashMap.put("ADID", adid);
        NLog.d(TAG,"reportAdShow "+ hashMap);
        ReportUtils.getInstance(context).onEvent(amendReportEvent("AdShow", featureType),hashMap);
    }

    /**
     * 广告点击
     */
    public static void reportAdClick(Context context,  String adSource,  String adSubSource,
                                     int adPostion,  String mid, String adShowType, String adid, int featureType){

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdSource", adSource);
        hashMap.put("AdSubSource", adSubSource);
        hashMap.put("AdPosition", String.valueOf(adPostion));
        hashMap.put("Mid", mid);
        hashMap.put("AdShowType", adShowType);
        hashMap.put("ADID", adid);
        NLog.d(TAG,"reportAdClick "+hashMap);
        // Same attribute layout as reportAdShow, so show and click counts can be joined on the
        // same keys.
        ReportUtils.getInstance(context).onEvent(amendReportEvent("AdClick", featureType),hashMap);
    }


    /**
     * 打点上报广告开关状态
     * @param connext
     * @param action 开关动作
     */
    public static void reportADOnOff(Context connext, String action){
        if(connext == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("action", action);
        // Not passed through amendReportEvent, so setting events keep one id whatever the feature
        // type.
        ReportUtils.getInstance(connext).onEvent("AD_on_off",hashMap);
    }

    /**
     * 打点上报广告设置状态
     * @param connext
     * @param state  开关状态
     */
    public static void reportADOnOff2(Context connext, String state){
        if(connext == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("state", state);
        // Shares the AD_on_off id with reportADOnOff; the key "state" rather than "action" tells
        // the two apart.
        ReportUtils.getInstance(connext).onEvent("AD_on_off", hashMap);
    }

    /**
     * 上报当前滑动位置  请求广告服务
     * @param connext
     * @param adPostion  当前所在广告位
     */
    public static void reportADScrollRequest(Context connext, String adPostion){
        if(connext == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AdPosition", adPostion);
        NLog.d(TAG,"reportADScrollRequest"+hashMap);
        // Sent under a fixed id with no "_ac" variant, since no feature type is taken.
        ReportUtils.getInstance(connext).onEvent("ad_scroll_request",hashMap);
    }

    /**
     * 上报应用状态
     * @param context
     * @param action
     * @param foceground_time
     */
    public static void reportAppStatus(Context context,String action,String foceground_time) {
        if(context==null)return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The action string itself is the key and the foreground time its value, so each call
        // sends a one-entry map, e.g. action "exit" with "30" gives {exit=30}.
        hashMap.put(action, foceground_time);
        ReportUtils.getInstance(context).onEvent("AD_H5",hashMap);
    }

    /**
     * Sends the "me_rel" descriptor event from a pool thread, so the caller returns at once while
     * preference I/O and identifier lookups run off the calling thread.
     */
    public static void reportMeRel(final Context context){
        if(context==null)return;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                boolean qikuSign = QDASHeadUtils.isQikuSign(context);
                String is_qk = qikuSign?"1":"0";
                String pa = "";
                try {
                    // The path is taken from the memory cache first, then from the "original_path"
                    // preference, then from the current package resource path, which is then
                    // stored; once stored, that first path is reported even if the package path
                    // later differs.
                    if (TextUtils.isEmpty(originalPath)) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        originalPath = sp.getString("original_path", "");
                        if (TextUtils.isEmpty(originalPath)) {
                            originalPath = context.getPackageResourcePath();
                            // commit() writes synchronously, which is acceptable here because this
                            // runs on the pool thread.
                            sp.edit().putString("original_path", originalPath).commit();
                        }
                    }
                    pa = originalPath;
                } catch (Exception e) { /*ignore*/ }
                // Package name and version fields are fixed literals, not read from the installed
                // package, so they must be kept in step by hand.
                String pkg = "com.dalrira.magazine";
                String vc = String.valueOf(56);
                String vn = "2.00.56(SL)_VER_32556908305709";
                // The IMEI comes from the first source or, when that is empty, from the
                // Context-based lookup; only its lowercased MD5 is put in the map as m1.
                String imei = QDASHeadUtils.getIMEI();
                if(TextUtils.isEmpty(imei)) {
                    imei = QDASHeadUtils.getOriginalIMEI(context);
                }
                String m1 = MD5Util.md5(imei.toLowerCase(Locale.getDefault()));
                String emmcid = QDASHeadUtils.getEMMCID();
                // The eMMC id uses the same empty-then-fallback order but is sent unhashed as ec.
                if(TextUtils.isEmpty(emmcid)){
                    emmcid = QDASHeadUtils.getEMMC(context);
                }
                String ec = emmcid;
                String sdk = "" + DeviceUtil.API_VERSION;
                // Boolean device traits are sent as "1" or "0" text flags.
                String ic = QKCommRunMode.getDefault().isMEOS() ? "1" : "0";
                String run = "1";
                String is_go = QKCommRunMode.getDefault().isAndroidGo() ? "1" : "0";
                String dis = Build.DISPLAY;
                String oc = SystemProperties.get("ro.vendor.channel.number");
                // ac is the four-letter text "null", not a Java null.
                String ac = "null";
                String is_ab = Helper.isAbroad() ? "1" : "0";
                // is_me defaults to "0" and is set to "1" only when isPureME reports true.
                String is_me = "0";
                if(QKCommRunMode.getDefault().isPureME()){
                    is_me ="1";
                }
                String cpb = QDASHeadUtils.getVersionRelease();
                String v = "2.14.3_1eb2f943";
                hashMap.put("is_qk", is_qk);
                hashMap.put("pa", pa);
                hashMap.put("pkg", pkg);
                hashMap.put("vc", vc);
                hashMap.put("vn", vn);
                hashMap.put("m1", m1);
                hashMap.put("ec", ec);
                hashMap.put("sdk", sdk);
                hashMap.put("ic", ic);
                hashMap.put("run", run);
                hashMap.put("is_go", is_go);
                hashMap.put("dis", dis);
                hashMap.put("oc", oc);
                hashMap.put("ac", ac);
                hashMap.put("is_ab", is_ab);
                hashMap.put("is_me", is_me);
                hashMap.put("cpb", cpb);
                hashMap.put("v", v);
                // Both log calls run only in debug builds; release builds go straight to sending
                // the event.
                if(MagazineApplication.DEBUG) {
                    Log.d("AdvertReportUtil","isUseQdas M2 = " + QHStatAgent.d(context));
                }
                if(MagazineApplication.DEBUG) {
                    Log.d("AdvertReportUtil","onEvent:me_rel hashMap:" + hashMap);
                }
                ReportUtils.getInstance(context).onEvent("me_rel",hashMap);
            }
        });
    }

    /**
     * 广告服务  bind 失败的打点
     * @param context
     */
    public static void reportBindServiceFail(Context context){
        if(context == null)return;
        // Sent with no attributes and without the "_ac" suffix.
        ReportUtils.getInstance(context).onEvent("AD_BindServiceFail");
    }


    /**
     * 广告更新  广告最新状态上报
     * @param context
     */
    public static void reportAdUpdate(Context context, String tag, AdvertInfo advertInfo, int featureType){
        if(context == null) return ;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Source and Mid are fixed literals; when advertInfo is null the three ad fields become
        // the text "null", so the map always holds the same six keys.
        hashMap.put("AdSource", "chaomeng");
        hashMap.put("AdSubSource", advertInfo!=null? advertInfo.adName : "null");
        hashMap.put("AdPosition", advertInfo!=null? String.valueOf(advertInfo.pos) : "null");
        hashMap.put("Mid", "lock_screen");
        hashMap.put("ADID", advertInfo!=null ? advertInfo.adId : "null" );
        hashMap.put("Tag", tag);
        NLog.d(TAG,"reportAdUpdate " + hashMap);
        ReportUtils.getInstance(context).onEvent(amendReportEvent("ad_update", featureType), hashMap);

    }

    /**
     * 因为打点id  需要区分activty feature or launcher feature或其他  添加 后缀 "_ac" 以区别
     *
     * @return : launcher feature 返回 原 eventId <br> activity feature 返回改变 eventId
     * */
    public static String amendReportEvent(String eventId , int featureType){
        // For example, "AdShow" with a type that isActivity accepts gives "AdShow_ac"; any other
        // type returns "AdShow" unchanged.
        return AdvertAgency.isActivity(featureType)? amendAc(eventId):eventId;
    }

    /**
     * @param eventId
     * @param isActivity
     * @return : activity feature 需要 返回改变 eventId <br> launcher feature 直接返回原 eventId
     * */
    public static String amendReportEvent(String eventId , boolean isActivity){
        // Overload used by Event.Builder, where activity mode is already a flag rather than a
        // feature type.
        return isActivity? amendAc(eventId): eventId;
    }

    /**
     * 因为打点id  需要区分activty feature or launcher feature  添加 后缀 "_ac" 以区别
     * */
    private static String amendAc(String eventId){
        // Appends with no separator check, so an id that already ends in "_ac" gets a second
        // suffix.
        return new StringBuilder().append(eventId).append("_ac").toString();
    }

    /**
     * 客户端广告请求失败
     * @param context
     * @param errorCode 失败原因的code
     * */
    public static void reportClientAdRequestError(Context context,String errorCode, int featureType) {

        if(context == null) return;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("errorCode", errorCode);

        NLog.d(TAG,"reportClientAdRequestError " + hashMap);
        // The error code is sent as given, with no mapping or validation.
        ReportUtils.getInstance(context).onEvent(amendReportEvent("Client_AdRequest_Error" , featureType) , hashMap);
    }

    /**
     * 上报无广告位时再次请求的次数
     * @param context
     * @param tryTimes 尝试次数
     */
    public static void reportRequestADPosition(Context context,int tryTimes, int featureType){
        if(context == null) return;
        HashMap<String ,String> hashMap = new HashMap<String, String>();
        // The retry count becomes text, e.g. 2 becomes "2".
        hashMap.put("tryTimes", String.valueOf(tryTimes));

        NLog.d(TAG,"reportRequestADPosition " + hashMap);
        ReportUtils.getInstance(context).onEvent(amendReportEvent("Client_AdRequest_No_Position_again",featureType), hashMap);
    }
}
