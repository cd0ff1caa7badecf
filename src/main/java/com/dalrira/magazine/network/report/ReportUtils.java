/*
 * Sends analytics events through one of two back ends: the QHStatAgent SDK, configured here with
 * server addresses and device identity, or a system smart_analyzer service found by reflection. A
 * lazily built singleton wraps the context, sets up the chosen back end, and records whether that
 * setup succeeded so each reporting call can retry it first. Every reporting call checks
 * MobileDataWarning for network permission, applies the join-user-program flag and region check,
 * and then either calls QHStatAgent directly or hands the event to MagazineIntentService through
 * swapQDASOnEvent. Exceptions from reporting are caught and logged rather than thrown to callers.
 */
package com.dalrira.magazine.network.report;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.a_2;
import com.qihoo.sdk.report.b_2;
import com.dalrira.android.sa.SmartAnalyzerToolkit;
import com.dalrira.common.utils.AndroidUtil;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.WrappedPackageContext;
import com.dalrira.magazine.network.qdas.Router;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.QDASHeadUtils;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class ReportUtils {
    private static final String TAG = "ReportUtils";
    public static final boolean DEBUG = QKCommRunMode.getDefault().isDebug();
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance visible to other threads.
     */
    public static volatile ReportUtils mInstance;
    private Context mContext;
    private String mChannel;
    /**
     * Stays false until initConfigProxy finishes without an exception, and also when network use
     * was refused; while it is false every reporting call re-runs setup before sending.
     */
    private boolean isInitConfigProxySuccess = false;
    /**
     * Set to REPORT_TYPE_QDAS or REPORT_TYPE_SA only after the matching setup returns; it stays
     * REPORT_TYPE_UNKNOW until a setup attempt succeeds.
     */
    private int mReportType = -1;
    private final static int REPORT_TYPE_UNKNOW = -1;
    private final static int REPORT_TYPE_QDAS = 0;
    private final static int REPORT_TYPE_SA = 1;
    /**
     * clientId and policyId are filled by initSAProxy and passed to every smart-analyzer
     * reportEvent call; they keep the int default 0 if that setup throws.
     */
    private int clientId;
    private int policyId;
    /**
     * Defaults to true and is reloaded from the join_user_program preference in the constructor;
     * while it is false, events are dropped only when Helper.isAbroad() is true.
     */
    private boolean isJoninUserProgram = true;


    private ReportUtils(Context context) {
        super();
        try {
            mContext = WrappedPackageContext.createApplicationContext(context);
            // Any exception in setup or the preference read is swallowed, so construction never
            // fails; an incomplete setup is retried by the first reporting call.
            initConfigProxy();

            if (isUseQDAS()) {
                Log.d(TAG, "isJoninUserProgram is init");
                isJoninUserProgram = new DPreference(mContext, "com.dalrira.magazine").getPrefBoolean("join_user_program", true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the context from the first call is used; later calls get the existing instance whatever
     * context they pass.
     */
    public static ReportUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ReportUtils.class) {
                if (mInstance == null) {
                    mInstance = new ReportUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Retries run under the instance lock, so threads reporting at the same time run setup one
     * after another, never in parallel.
     */
    private void initConfigProxyAgainIfNeeded() {
        if (!isInitConfigProxySuccess) {
            synchronized (this) {
                initConfigProxy();
            }
        }
    }

    /**
     * Routing shared by the overloads below: network allowed, setup retried, then the join and
     * region checks pick the service path, a direct QHStatAgent call, or a log line only.
     */
    public void onEvent(String event_id) {
        try {
            if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
                initConfigProxyAgainIfNeeded();

                if (isUseQDAS()) {
                    // Passes when the user joined or the device is not abroad; for example, abroad
                    // with the flag false only logs and sends nothing.
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        // Abroad devices, or ones where DeviceUtil.hasTargetApi(P) is true, report
                        // through MagazineIntentService instead of calling QHStatAgent in this
                        // process.
                        if (Helper.isAbroad() || DeviceUtil.hasTargetApi(Build.VERSION_CODES.P)) {
                            swapQDASOnEvent(mContext, event_id);
                        } else {
                            QHStatAgent.a(mContext, event_id);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    // Falls back to QHStatAgent when no smart_analyzer binder is registered.
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        sat.reportEvent(event_id, null, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.a(mContext, event_id);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onEvent:" + event_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as the id-only overload; acc goes as an int to QHStatAgent and the service, but
     * as its decimal string under the key acc for the smart analyzer, e.g. 5 becomes "5".
     */
    public void onEvent(String event_id, int acc) {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            initConfigProxyAgainIfNeeded();
            try {
                if (isUseQDAS()) {
                    if (DEBUG) Log.d(TAG, "isUseQdas report");
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        if (Helper.isAbroad() || DeviceUtil.hasTargetApi(Build.VERSION_CODES.P)) {
                            swapQDASOnEvent(mContext, event_id, acc);
                        } else {
                            QHStatAgent.a(mContext, event_id, acc);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("acc", String.valueOf(acc));
                        sat.reportEvent(event_id, hashMap, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.a(mContext, event_id, acc);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onEvent:" + event_id + " acc: " + acc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For the smart analyzer both values are packed into a map under the keys label and acc; the
     * other back ends take them as separate arguments.
     */
    public void onEvent(String event_id, String label, int acc) {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            initConfigProxyAgainIfNeeded();
            try {
                if (isUseQDAS()) {
                    if (DEBUG) Log.d(TAG, "isUseQdas report");
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        if (Helper.isAbroad() || DeviceUtil.hasTargetApi(Build.VERSION_CODES.P)) {
                            swapQDASOnEvent(mContext, event_id, label, acc);
                        } else {
                            QHStatAgent.a(mContext, event_id, label, acc);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("label", label);
                        hashMap.put("acc", String.valueOf(acc));
                        sat.reportEvent(event_id, hashMap, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.a(mContext, event_id, label, acc);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onEvent:" + event_id + " label:" + label);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The map is handed unchanged to every back end; on the service path it travels as a
     * Serializable intent extra, so its contents must be serializable for the intent to be sent.
     */
    public void onEvent(String event_id, HashMap hashMap) {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            try {
                initConfigProxyAgainIfNeeded();
                if (isUseQDAS()) {
                    if (DEBUG) Log.d(TAG, "isUseQdas M2 = " + QHStatAgent.d(mContext));
                    if (DEBUG) Log.d(TAG, "isUseQdas report ");
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        if (Helper.isAbroad() || DeviceUtil.hasTargetApi(Build.VERSION_CODES.P)) {
                            swapQDASOnEvent(mContext, event_id, hashMap);
                        } else {
                            QHStatAgent.a(mContext, event_id, hashMap);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        sat.reportEvent(event_id, hashMap, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.a(mContext, event_id, hashMap);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onEvent:" + event_id + " hashMap:" + hashMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other overloads, shouldSwap alone picks the service path, skipping the region and
     * target-API test; the join check still applies.
     */
    public void onEvent(String event_id, HashMap hashMap, boolean shouldSwap) {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            try {
                initConfigProxyAgainIfNeeded();
                if (isUseQDAS()) {
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        if (shouldSwap) {
                            swapQDASOnEvent(mContext, event_id, hashMap);
                        } else {
                            QHStatAgent.a(mContext, event_id, hashMap);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        sat.reportEvent(event_id, hashMap, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.a(mContext, event_id, hashMap);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onEvent:" + event_id + " hashMap:" + hashMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status events call QHStatAgent.b instead of QHStatAgent.a and use method type 4096 on the
     * service path; the smart-analyzer path sends them like ordinary events.
     */
    public void onStatusEvent(String event_id, String label, int acc) {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            try {
                initConfigProxyAgainIfNeeded();
                if (isUseQDAS()) {
                    if (DEBUG) com.dalrira.magazine.utils.Log.d(TAG, "isUseQdas report");
                    if (isJoninUserProgram || !Helper.isAbroad()) {
                        if (Helper.isAbroad() || DeviceUtil.hasTargetApi(Build.VERSION_CODES.P)) {
                            swapQDASOnStatusEvent(mContext, event_id, label, acc);
                        } else {
                            QHStatAgent.b(mContext, event_id, label, acc);
                        }
                    } else {
                        Log.d(TAG, "isJoninUserProgram = " + isJoninUserProgram);
                    }
                } else {
                    if (getService("smart_analyzer")) {
                        SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("label", label);
                        hashMap.put("acc", String.valueOf(acc));
                        sat.reportEvent(event_id, hashMap, clientId, policyId, 1, null);
                    } else {
                        QHStatAgent.b(mContext, event_id, label, acc);
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "onStatusEvent event_id:" + event_id + " label:" + label + " acc:" + acc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each public overload forwards to the private sender with a code for its argument shape: 1 id
     * only, 2 with acc, 3 with label and acc, 4 with a map, and 4096 for status events.
     */
    public static void swapQDASOnEvent(Context context, String eventId) {
        swapQDASOnEvent(context, eventId, null, 0, null, 1);
    }

    public static void swapQDASOnEvent(Context context, String eventId, int aCC) {
        swapQDASOnEvent(context, eventId, null, aCC, null, 2);
    }

    public static void swapQDASOnEvent(Context context, String eventId, Serializable hashMap) {
        swapQDASOnEvent(context, eventId, null, 0, hashMap, 4);
    }

    public static void swapQDASOnEvent(Context context, String eventId, String label, int aCC) {
        swapQDASOnEvent(context, eventId, label, aCC, null, 3);
    }

    public static void swapQDASOnStatusEvent(Context context, String eventId, String label, int aCC) {
        swapQDASOnEvent(context, eventId, label, aCC, null, 4096);
    }

    /**
     * A null context or empty eventId sends nothing. Arguments an overload lacks are still put as
     * extras, as null or 0, so every intent carries the same keys whatever the method type.
     */
    private static void swapQDASOnEvent(Context context, String eventId, String label, int aCC, Serializable hashMap,
                                        int eventOnMethodType) {
        if (context != null && !TextUtils.isEmpty(eventId)) {
            Intent intent = new Intent(context, MagazineIntentService.class);
            intent.setAction("com.dalrira.magazine.qdas.action.ON_EVENT");
            intent.putExtra("eventMethodType", eventOnMethodType);
            intent.putExtra("event_id", eventId);
            intent.putExtra("label", label);
            intent.putExtra("acc", aCC);
            intent.putExtra("hash_map", hashMap);
            context.startService(intent);
        }
    }

    /**
     * Calls the hidden ServiceManager.getService through reflection; returns true only when an
     * IBinder comes back for the name, and any reflection failure is logged and yields false.
     */
    private boolean getService(String service) {
        try {
            Class clazz = Class.forName("android.os.ServiceManager");
            Method getService = clazz.getDeclaredMethod("getService", String.class);
            Object invoke = getService.invoke(null, service);
            IBinder smart_analyzer = null;
            if (invoke instanceof IBinder) {
                smart_analyzer = (IBinder) invoke;
            }
            return smart_analyzer != null ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when network use is refused, leaving the success flag false for a later retry.
     * An exception from either setup path is logged and also leaves the flag false, so mReportType
     * changes only after its setup returned.
     */
    private void initConfigProxy() {
        if (MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
            try {
                if (isUseQDAS()) {
                    if (DEBUG) Log.d(TAG, "UseQdas initConfigProxy");
                    initQDASProxy(Router.QDAS_ZH_SERVER, Router.QDAS_ZH_ENCRYPT, Router.QDAS_ZH_CONFIG);
                    mReportType = REPORT_TYPE_QDAS;
                } else {
                    if (getService("smart_analyzer")) {
                        initSAProxy();
                        mReportType = REPORT_TYPE_SA;
                    } else {
                        initQDASProxy(Router.QDAS_ZH_SERVER, Router.QDAS_ZH_ENCRYPT, Router.QDAS_ZH_CONFIG);
                        mReportType = REPORT_TYPE_QDAS;
                    }
                }
                isInitConfigProxySuccess = true;
                Log.d(TAG, "initConfigProxy Success");
                Log.d(TAG, "initConfigProxy mReportType = " + mReportType);
            } catch (Exception e) {
                Log.d(TAG, "initConfigProxy failed e = " + e.getMessage());
            }
        }
    }

    /**
     * Each address gets Router.QDAS_SERVER_HTTP_PREFIX prepended unless it already starts with it
     * or is empty; a bare host becomes prefix plus host, while null or empty stays as given.
     */
    private void initQDASProxy(String qDASServer, String qDASEncrypt, String qDASConfig) {
        if (!TextUtils.isEmpty(qDASServer) && !qDASServer.startsWith(Router.QDAS_SERVER_HTTP_PREFIX)) {
            qDASServer = Router.QDAS_SERVER_HTTP_PREFIX + qDASServer;
        }
        if (!TextUtils.isEmpty(qDASEncrypt) && !qDASEncrypt.startsWith(Router.QDAS_SERVER_HTTP_PREFIX)) {
            qDASEncrypt = Router.QDAS_SERVER_HTTP_PREFIX + qDASEncrypt;
        }
        if (!TextUtils.isEmpty(qDASConfig) && !qDASConfig.startsWith(Router.QDAS_SERVER_HTTP_PREFIX)) {
            qDASConfig = Router.QDAS_SERVER_HTTP_PREFIX + qDASConfig;
        }
        if (DEBUG) Log.d(TAG, "qdas_server = " + qDASServer);
        if (DEBUG) Log.d(TAG, "qdas_encrypt = " + qDASEncrypt);
        if (DEBUG) Log.d(TAG, "qdas_config = " + qDASConfig);

        // The APPKEY value is read from application meta-data for both the device-id library and
        // a_2.
        QHDevice.init(AndroidUtil.getApplicationMetaData(mContext, "APPKEY"), "SysQS", 0, false);
        a_2.c("SysQS");
        a_2.a(mContext, AndroidUtil.getApplicationMetaData(mContext, "APPKEY"));

        // The channel is set on QHStatAgent only when the ro.vendor.channel.number property is
        // non-empty.
        mChannel = SystemProperties.get("ro.vendor.channel.number");
        if (mChannel != null && !mChannel.isEmpty()) {
            QHStatAgent.c(mContext, mChannel);
        }

        QHStatAgent.b(mContext, QDASHeadUtils.getTag(mContext));

        a_2.b("com.dalrira.appcheckin");
        a_2.a(new b_2(qDASServer, qDASEncrypt, qDASConfig));

        // Reset the device id when the stored IMEI hash no longer matches the current one
        String imeiMd5 = MD5Util.md5(((!TextUtils.isEmpty(QDASHeadUtils.getIMEI())) ? QDASHeadUtils.getIMEI() : QDASHeadUtils.getOriginalIMEI(mContext)).toLowerCase(Locale.getDefault()));
        // m1 holds the last stored IMEI hash; when it is empty nothing is reset or written, and
        // when it differs from the current hash the device id is reset and m1 is updated to the
        // new hash. An exception computing the hash above propagates to initConfigProxy and fails
        // the whole setup.
        DPreference dPreference = new DPreference(mContext, "keyguard_magazine");
        String imei = dPreference.getPrefString("m1", "");
        if (!TextUtils.isEmpty(imei) && !imeiMd5.equals(imei)) {
            QHDevice.reset(mContext, 24);
            dPreference.setPrefString("m1", imeiMd5);
        }

        QHStatAgent.a(mContext);
        Log.d(TAG, "isUseQdas M2 = " + QHStatAgent.d(mContext));
    }

    /**
     * Registers this package as a client and then a policy with SmartAnalyzerToolkit, storing the
     * returned ids. Failures are only logged, so initConfigProxy still marks setup successful and
     * reports use whatever ids were left.
     */
    private void initSAProxy() {
        try {
            SmartAnalyzerToolkit sat = new SmartAnalyzerToolkit();
            String moduleCode = "magazine";
            String packageName = "com.dalrira.magazine";
            int packageUid = CommonUtil.getPackageUid(mContext);
            mChannel = SystemProperties.get("ro.vendor.channel.number");
            String version = AndroidUtil.getVersionName(mContext);
            String versionCode = String.valueOf(AndroidUtil.getVersionCode(mContext));
            // An unset channel is sent as an empty flavor string rather than null.
            String flavor = TextUtils.isEmpty(mChannel) ? "" : mChannel;
            String flag = null;
            clientId = sat.createClient(moduleCode, packageName, packageUid, version, versionCode, flavor, flag);
            int network = 8;
            int objectSourceType = 32;
            policyId = sat.createPolicy(clientId, network, objectSourceType, 0, null);
        } catch (Exception e) {
            Log.e(TAG, "initSAProxy wrong = " + e.toString());
        }
    }

    /**
     * The new value applies from the next reporting call; this method does not write it back to
     * the join_user_program preference.
     */
    public void updateQdasJoinUserProgram(boolean isJoninUserProgram) {
        com.dalrira.magazine.utils.Log.d(TAG, "updateQdasReport isJoninUserProgram = " + isJoninUserProgram);
        this.isJoninUserProgram = isJoninUserProgram;
    }


    /**
     * Runnable whose arguments are set before it runs; setParam returns the same instance so it
     * can be chained.
     */
    public interface ParamsRunnable extends Runnable {
        ParamsRunnable setParam(String... v);
    }

    /**
     * report adid information of the reaper service
     */
    public void reportReaperPV(String adId) {

        // A null or empty adId is logged and dropped before any work is scheduled.
        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "reportReaperPV, ADID is null, return.");
            return;
        }

        // The runnable copies adId into its own field through setParam rather than capturing the
        // method parameter.
        ParamsRunnable runnable = new ParamsRunnable() {
            private String adId;

            @Override
            public ParamsRunnable setParam(String... values) {
                adId = values[0];
                return this;
            }

            @Override
            public void run() {
                Log.d(TAG, "reportReaperPV, ADID = " + adId);
                HashMap<String, String> map = new HashMap<>();
                map.put("adid", adId);
                // shouldSwap is true, so this event goes through MagazineIntentService whenever
                // the join check passes, regardless of region or target API.
                onEvent("chaomeng_ad_pv", map, true);
            }
        };
        runnable.setParam(adId);

        // On the main thread the report goes to ThreadPoolUtil; on any other thread it runs
        // inline, so callers off the main thread wait until onEvent returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadPoolUtil.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Every reporting method and initConfigProxy branch on this value to choose between the QDAS
     * path and the smart analyzer.
     */
    private boolean isUseQDAS() {
        return true;
    }
}
