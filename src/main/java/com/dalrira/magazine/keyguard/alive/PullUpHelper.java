/*
 * Starts or wakes helper components that belong to other packages, and reports how each attempt
 * went. pullupBclearservice decodes a stored intent action with decode and decodeBytes and starts
 * the matching activity only when exactly one activity resolves and its package is not already
 * running. pullMgz starts an activity in the magazine package and bindMgz binds to a service
 * there. Both return one of the PR_* codes, which reportForPullMgz and reportForBindMgz can send
 * as the "ret" attribute of an event.
 */
package com.dalrira.magazine.keyguard.alive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.dalrira.magazine.aidl.IMagazineAidlInterface;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

import java.util.List;

public class PullUpHelper {
    /**
     * Stored encoded; decode turns it back into the action with Base64, then a one-byte right
     * rotation, then UTF-8.
     */
    private static final String ACTION = "b20uYW5kcm9pZC5idmdzZXJ2aWNlLmFjdGlvbi5BQ1RJT05fQlZHX0FDVElWSVRZYw==";
    private static final String TAG = "PullUpHelper";

    /**
     * Result codes returned by pullMgz and bindMgz; they are plain mutable statics, so code
     * elsewhere could change their values.
     */
    public static int PR_NOT_EXIT = 0;
    public static int PR_ALREADY_RUNNING = 1;
    public static int PR_PULL_ERROR = 2;
    public static int PR_START_SUCCESS = 3;
    public static int PR_START_FAIL = 4;

    private PullUpHelper() {
    }

    /**
     * Does nothing on a null context; every failure, including a null action from decode, is
     * caught and ignored.
     */
    public static void pullupBclearservice(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent activity = new Intent(decode(ACTION));
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = context.getPackageManager();
            // Requiring exactly one match means nothing is launched when no app handles the action
            // or when the choice would be ambiguous.
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(activity, PackageManager.GET_RESOLVED_FILTER);
            if(resolveInfo != null && resolveInfo.size() == 1) {
            if (!isRunning(context, resolveInfo.get(0))) {
            	context.startActivity(activity);
            }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A package counts as running only if it is installed and appears in
     * Utils.loadAllRunningPackages; any exception gives false.
     */
    private static boolean isRunning(Context context, ResolveInfo resolveInfo) {
        if (context == null || resolveInfo == null) {
            return false;
        }
        try {
            String packageName = resolveInfo.activityInfo.packageName;
            boolean result = false;
            if (!TextUtils.isEmpty(packageName) && Utils.isAppExist(context, packageName)) {
                List<String> runnings = Utils.loadAllRunningPackages(context);
                if (runnings.contains(packageName)) {
                    result = true;
                }
            }
            NLog.d(TAG, "isRunning: %b", result);
            return result;
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * Returns null if Base64 or UTF-8 decoding throws, or if decodeBytes returns null.
     */
    private static String decode(String str) {
        try {
            // The rotation undoes a matching shift applied when the constant was stored. For
            // example, the bytes {a, b, c} become {c, a, b}.
            byte[] valueDecoded = decodeBytes(Base64.decode(str, Base64.NO_WRAP));

            if (valueDecoded != null) {
                return new String(valueDecoded, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Rotates the bytes one position to the right (last byte moves to the front).
    private static byte[] decodeBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte tmp;
        if (bytes.length > 0) {
            tmp = bytes[bytes.length - 1];
            for (int i = bytes.length - 1; i > 0; i--) {
                bytes[i] = bytes[i - 1];
            }
            bytes[0] = tmp;
        }
        return bytes;
    }

    private static final String MAGAZINE_PKG_NAME = "com.dalrira.magazine";
    private static final String MAGAZINE_EXTRA_FROM = "from";

    /**
     * A null runningList is replaced by a fresh query, so callers that already hold the list can
     * skip a second lookup.
     */
    public static int pullMgz(Context context, List<String> runningList, String from) {
        NLog.d(TAG, "pullMgz");
        if (!Utils.isAppExist(context, MAGAZINE_PKG_NAME)) {
            NLog.d(TAG, "not isAppExist");
            return PR_NOT_EXIT;
        }
        if (runningList == null) {
            runningList = Utils.loadAllRunningPackages(context);
        }
        if (runningList.contains(MAGAZINE_PKG_NAME)) {
            NLog.d(TAG, "contains return");
            return PR_ALREADY_RUNNING;
        }
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Launching is allowed only while the phone is idle. A ringing or off-hook state, or a
            // missing telephony service, gives PR_START_FAIL without trying.
            if (phoneManager == null || phoneManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return PR_START_FAIL;
            }
            Intent pullMgzIntent = new Intent();
            pullMgzIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pullMgzIntent.setComponent(new ComponentName(MAGAZINE_PKG_NAME,
                    "com.dalrira.magazine.activity.EmptyActivity"));
            // An empty or null from is replaced with "unkown" before it goes into the "from"
            // extra.
            if (TextUtils.isEmpty(from)) {
                from = "unkown";
            }
            pullMgzIntent.putExtra(MAGAZINE_EXTRA_FROM, from);
            context.startActivity(pullMgzIntent);
            NLog.d(TAG, "pull mgz");
            return PR_START_SUCCESS;
        } catch (Exception e) {
            NLog.d(TAG, "pull mgz error: " + e);
            return PR_PULL_ERROR;
        }
    }

    /**
     * Sends a "pull_mgz_with_ac" event with value as the "ret" attribute and the current activity
     * mode; report failures are only logged.
     */
    public static void reportForPullMgz(Context context, int value) {
        if (context == null) {
            return;
        }
        try {
            Event reportEvent = new Event.Builder("pull_mgz_with_ac")
                    .addAttrs("ret", String.valueOf(value))
                    .setActivityMode(MagazineKeyguardHelper.isActivityMode(context))
                    .build();
            EventReporter.report(context, reportEvent);
        } catch (Exception e) {
            NLog.w(TAG, "report pull mgz fail!");
        }
    }

    /**
     * Follows the same install and running checks as pullMgz but skips the call-state check,
     * because it binds a service instead of starting an activity.
     */
    public static int bindMgz(Context context, List<String> runningList, String from) {
        NLog.d(TAG, "bindMgz");
        if (!Utils.isAppExist(context, MAGAZINE_PKG_NAME)) {
            NLog.d(TAG, "bindMgz not isAppExist");
            return PR_NOT_EXIT;
        }
        if (runningList == null) {
            runningList = Utils.loadAllRunningPackages(context);
        }
        if (runningList.contains(MAGAZINE_PKG_NAME)) {
            NLog.d(TAG, "bindMgz contains return");
            return PR_ALREADY_RUNNING;
        }
        try {
            Intent bindMgzIntent = new Intent();
            bindMgzIntent.setComponent(new ComponentName(MAGAZINE_PKG_NAME,
                    "com.dalrira.magazine.service.MagazineGuideService"));
            if (TextUtils.isEmpty(from)) {
                from = "unkown";
            }
            bindMgzIntent.putExtra(MAGAZINE_EXTRA_FROM, from);
            // BIND_AUTO_CREATE creates the service if it is not alive. PR_START_SUCCESS below
            // means only that bindService did not throw; its boolean result is not checked.
            context.bindService(bindMgzIntent, new ServiceConnection(){
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    IMagazineAidlInterface magazineInterface =
                            (service != null ? IMagazineAidlInterface.Stub.asInterface(service) : null);
                    if (magazineInterface != null) {
                        try {
                            // Once connected, the service is invoked once through the AIDL call
                            // method with all-null arguments; remote failures are only printed.
                            magazineInterface.call(null, null, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            NLog.d(TAG, "bindMgz success");
            return PR_START_SUCCESS;
        } catch (Exception e) {
            NLog.d(TAG, "bindMgz error: " + e);
            return PR_PULL_ERROR;
        }
    }

    /**
     * Same as reportForPullMgz, but the event is named "bind_mgz".
     */
    public static void reportForBindMgz(Context context, int value) {
        if (context == null) {
            return;
        }
        try {
            Event reportEvent = new Event.Builder("bind_mgz")
                    .addAttrs("ret", String.valueOf(value))
                    .setActivityMode(MagazineKeyguardHelper.isActivityMode(context))
                    .build();
            EventReporter.report(context, reportEvent);
        } catch (Exception e) {
            NLog.w(TAG, "report bind mgz fail!");
        }
    }
}
