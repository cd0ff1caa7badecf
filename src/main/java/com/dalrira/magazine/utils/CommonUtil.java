package com.dalrira.magazine.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    private CommonUtil() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2g", "3g", "4g", "unknown", or "none" without a connection.
     */
    public static String getNetType(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_NO:
                return "none";
            default:
                return "unknown";
        }
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "none".
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Name of the process this code runs in.
     */
    public static String getAppProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return getProcessName(context, Process.myPid());
    }

    public static boolean isProcessWithProcessName(Context context, String processName) {
        return TextUtils.equals(processName, getAppProcessName(context));
    }

    /**
     * Name of the running process with this pid, or null when none is found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Mobile country code of the SIM's operator, else of the configuration; 0 when unknown.
     */
    public static int getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator != null && operator.length() >= 3) {
            try {
                return Integer.parseInt(operator.substring(0, 3));
            } catch (NumberFormatException e) {
                NLog.w(TAG, "getMcc bad operator %s", operator);
            }
        }
        return context.getResources().getConfiguration().mcc;
    }

    public static String getLanguageCode(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountryCode(Context context) {
        return getLocale(context).getCountry();
    }

    private static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        return config.locale != null ? config.locale : Locale.getDefault();
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getPackageVersionCode(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package is not installed.
     */
    public static String getPackageVersionName(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getPackageUid(Context context) {
        return context.getApplicationInfo().uid;
    }

    public static boolean isPackageExist(PackageManager pm, String packageName) {
        return getPackageInfo(pm, packageName) != null;
    }

    private static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        if (pm == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package's launcher intent, or null when it has none.
     */
    public static Intent getLaunchAppIntent(Context context, String packageName, boolean newTask) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null && newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full size of the default display, system bars included.
     */
    public static Point getScreenWidthAndHeight(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The asked window type when this context may use system window types; from Oreo on, an app
     * without INTERNAL_SYSTEM_WINDOW gets TYPE_APPLICATION_OVERLAY instead.
     */
    public static int getWindowType(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.checkPermission("android.permission.INTERNAL_SYSTEM_WINDOW",
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return type;
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Total bytes of the internal data partition.
     */
    public static long getInternalToatalSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view as drawn at its current size, or null before it is laid out.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Tells the lock view that its images changed; updateType is Values.UPDATE_TYPE_NEW or
     * UPDATE_TYPE_REORGANIZE.
     */
    public static void sendUpdateBroadcast(Context context, String updateType) {
        Intent intent = new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
        intent.putExtra(Values.EXTRA_UPDATE_TYPE, updateType);
        ContextHelper.sendBroadcastAsUser(context, intent);
    }

    /**
     * A DZ vendor build on Marshmallow.
     */
    public static boolean isDzMarshmall() {
        return QKCommRunMode.VENDOR_DZ.equals(QKCommRunMode.getDefault().getVendor())
                && DeviceUtil.isMarshmallowApi();
    }
}
