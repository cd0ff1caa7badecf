/*
 * Process-wide static store of device and app settings used by the magazine code. It holds
 * screen-size strings bucketed from a density value, cache directories for category, image and ad
 * pictures, and lazily filled values such as the hashed device id and the package version. Setters
 * write public static fields directly. Getters for size, id and version compute or read a value on
 * first use, then return the cached copy. Screen sizes are also saved in SharePreference, so a
 * later process can get them back before any setter runs. The class holds no instance state.
 */
package com.dalrira.magazine.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dalrira.common.utils.StringUtil;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.UserID;

import java.io.File;
import java.util.Locale;

/**
 * Cache some infomation.
 * 1.Screen size
 * 2.Image path
 * 3.Screen size for ui.
 */
public class Settings {

    private static final String TAG = "Settings";

    public static final String HAOKAN_COMPANY_ID = "10085";
    public static final String HAOKAN_TRANS_TYPE = "700301";
    public static final String HAOKAN_SECURITY_KEY = "YOUR_SECURITY_KEY";
    public static final String OS = "1";
    public static String MODEL = Build.MODEL;
    public static String SIZE_UI = null;
    public static String SDK_VERSION = "4.2";
    /** 屏幕分辨率 */
    public static String SCREEN_SIZE = null;
    public static String versonName = "";
    public static int versionCode = 0;
    /** Api key */
    public static String API_KEY = "";
    public static String API_SEC;
    public static String IP;
    public static String m1 = "";
    public static boolean AutoUploadLog = true;
    public static boolean defaultMagazine = true;
    public static int TypeCount = 4;
    public static int DownThreadNum = 3;
    public static int id = 1;
    public static boolean checkImg = false;
    public static String OVERSEA = "0";
    public static String CountryCode;
    public static String LanguageCode;
    public static boolean DownStatus = false;
    public static boolean TypeDownStatus = false;
    public static boolean ExchangeDownStatus = false;
    public static String logcache_name = "lockscreenlog";
    public static long exchange_create_time = 0;
    public static long download_create_time = 0;
    /**
     * Read once from a system property when the class loads; getChanel returns it unchanged.
     */
    private static String CHANNEL = SystemProperties.get("ro.vendor.channel.number");
    public static long SerialNum = 1;


    /**
     * Maps density to the first bucket whose upper bound it does not exceed. For example, 400
     * gives "480x854", 80 gives "80x142", and anything above 1080 gives "1440x2560". The result is
     * cached in SCREEN_SIZE and persisted under "screen_size" for getScreenSize.
     */
    public static void setScreenSize(int density, Context context) {
        if (density <= 80) {
            SCREEN_SIZE = "80x142";
        } else if (density > 80 && density <= 180) {
            SCREEN_SIZE = "180x320";
        } else if (density > 180 && density <= 240) {
            SCREEN_SIZE = "240x427";
        } else if (density > 240 && density <= 351) {
            SCREEN_SIZE = "351x624";
        } else if (density > 351 && density <= 360) {
            SCREEN_SIZE = "360x640";
        } else if (density > 360 && density <= 480) {
            SCREEN_SIZE = "480x854";
        } else if (density > 480 && density <= 540) {
            SCREEN_SIZE = "540x960";
        } else if (density > 540 && density <= 720) {
            SCREEN_SIZE = "720x1280";
        } else if (density > 720 && density <= 1080) {
            SCREEN_SIZE = "1080x1920";
        } else if (density > 1080 && density <= 1440) {
            SCREEN_SIZE = "1440x2560";
        } else if (density > 1440) {
            SCREEN_SIZE = "1440x2560";
        }
        SharePreference.getInstance(context).saveString("screen_size", SCREEN_SIZE);
    }

    public static String getScreenSize(Context context) {
        // Tablets skip the cache and get the live pixel width and height on each call, formatted
        // as "<width>x<height>".
        if (QKCommRunMode.getDefault().isTablet()) {
            return sizeOfTablet(context);
        }
        // Falls back to the persisted value when the field is empty. If setScreenSize never ran,
        // this returns "", and the preference is read again on each call until a value exists.
        if (TextUtils.isEmpty(SCREEN_SIZE)) {
            SCREEN_SIZE = SharePreference.getInstance(context).readString("screen_size", "");
        }
        return SCREEN_SIZE;
    }

    private static String sizeOfTablet(Context context) {
        int[] widthHeight = DensityUtil.getScreenWidthHeight(context);
        return StringUtil.appendFormat(null, "%dx%d", widthHeight[0], widthHeight[1]).toString();
    }

    /**
     * Uses the same buckets as setScreenSize but keeps the result in SIZE_UI and the separate
     * "screen_size_ui" key, so the two values can differ when called with different densities.
     */
    public static void setSizeUI(int density, Context context) {
        if (density <= 80) {
            SIZE_UI = "80x142";
        } else if (density > 80 && density <= 180) {
            SIZE_UI = "180x320";
        } else if (density > 180 && density <= 240) {
            SIZE_UI = "240x427";
        } else if (density > 240 && density <= 351) {
            SIZE_UI = "351x624";
        } else if (density > 351 && density <= 360) {
            SIZE_UI = "360x640";
        } else if (density > 360 && density <= 480) {
            SIZE_UI = "480x854";
        } else if (density > 480 && density <= 540) {
            SIZE_UI = "540x960";
        } else if (density > 540 && density <= 720) {
            SIZE_UI = "720x1280";
        } else if (density > 720 && density <= 1080) {
            SIZE_UI = "1080x1920";
        } else if (density > 1080 && density <= 1440) {
            SIZE_UI = "1440x2560";
        } else if (density > 1440) {
            SIZE_UI = "1440x2560";
        }
        SharePreference.getInstance(context).saveString( "screen_size_ui", SIZE_UI);
    }

    public static String getSizeUI(Context context) {
        // Same lazy fallback as getScreenSize but without the tablet branch, so tablets also get
        // the bucketed string here.
        if (TextUtils.isEmpty(SIZE_UI)) {
            SIZE_UI = SharePreference.getInstance(context).readString( "screen_size_ui", "");
        }
        return SIZE_UI;
    }

    /**
     * Prefers .magazine/types/ under the app's external files dir, when external storage is
     * mounted and that dir exists. Otherwise it uses the private app dir named "types". Returned
     * paths end in '/', so callers can append file names.
     */
    public static String getTypesImagePath(Context context) {
        String imageFolderName = null;
        if (FileUtil.isExternalStorageMounted()) {
            File targetPath = null;
            targetPath = context.getExternalFilesDir(null);
            if (targetPath != null)
                imageFolderName = targetPath.getAbsolutePath() + "/.magazine/types/";
        }
        if (null == imageFolderName) {
            imageFolderName = context.getDir("types", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }
        if (imageFolderName != null) {
            try {
                File folder = new File(imageFolderName);
                // mkdirs runs on every call and its result is not checked. An existing folder is
                // left as it is, and the path is returned even if creation failed.
                folder.mkdirs();
            } catch (Exception e) {
                Log.w(TAG, "Exception " + e);
            }
        }

        return imageFolderName;
    }

    /**
     * Same choice of location as getTypesImagePath, using the "image" folder.
     */
    public static String getImagePath(Context context) {
        String imageFolderName = null;
        if (FileUtil.isExternalStorageMounted()) {
            File targetPath = null;
            targetPath = context.getExternalFilesDir(null);
            if (targetPath != null)
                imageFolderName = targetPath.getAbsolutePath() + "/.magazine/image/";
        }
        if (null == imageFolderName) {
            imageFolderName = context.getDir("image", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }
        if (imageFolderName != null) {
            try {
                File folder = new File(imageFolderName);
                folder.mkdirs();
            } catch (Exception e) {
                Log.w(TAG, "Exception " + e);
            }
        }
        Log.d(TAG, "getImagePath imageFolderName:" + imageFolderName);
        return imageFolderName;
    }

    /**
     * Same choice of location again, using the "adver" folder.
     */
    public static String getAdverImagePath(Context context) {
        String adverImageFolderName = null;
        if (FileUtil.isExternalStorageMounted()) {
            File targetPath = null;
            targetPath = context.getExternalFilesDir(null);
            if (targetPath != null) {
                adverImageFolderName = targetPath.getAbsolutePath() + "/.magazine/adver/";
            }
        }
        if (null == adverImageFolderName) {
            adverImageFolderName = context.getDir("adver",  Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }
        if (adverImageFolderName != null) {
            try {
                File folder = new File(adverImageFolderName);
                folder.mkdirs();
            } catch (Exception e) {
                Log.w(TAG, "Exception " + e);
            }
        }
        Log.d(TAG, "getImagePath adver imageFolderName:" + adverImageFolderName);
        return adverImageFolderName;
    }

    public static void setAutoUploadLog(boolean code) {
        AutoUploadLog = code;
    }

    public static void setDownThreadNum(int num) {
        DownThreadNum = num;
    }

    public static void setCheckImg(boolean needCheckImg) {
        checkImg = needCheckImg;
    }

    public static String getChanel() {
        return CHANNEL;
    }

    /**
     * Country and MCC are delegated to CommonUtil on every call. The CountryCode field is set only
     * through setCountryCode and is not read by getCountryCode.
     */
    public static int getMcc(Context context) {
        return CommonUtil.getMcc(context);
    }

    public static String getCountryCode(Context context) {
        return CommonUtil.getCountryCode(context);
    }

    public static void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    /**
     * 获取手机IMEI的MD5值（小写）
     * @return m1 String
     */
    public static String getM1(Context context) {
        // Computed once per process: the IMEI from UserID is MD5-hashed, lower-cased with the
        // default locale, then kept in m1.
        if (TextUtils.isEmpty(m1)) {
            m1 = MD5Util.md5(UserID.getOrignIMEI(context)).toLowerCase(Locale.getDefault());
        }
        return m1;
    }

    public static String getVersionName(Context context) {
        // The empty string marks "not yet read". The version is looked up for the
        // com.dalrira.magazine package, not for the calling context's own package.
        if (TextUtils.isEmpty(versonName)) {
            versonName = CommonUtil.getPackageVersionName(context.getPackageManager(), "com.dalrira.magazine");
        }
        return versonName;
    }

    public static int getVersionCode(Context context) {
        // 0 means "not yet read", so a lookup that yields 0 is repeated on every call.
        if (versionCode == 0) {
            versionCode = CommonUtil.getPackageVersionCode(context.getPackageManager(), "com.dalrira.magazine");
        }
        return versionCode;
    }

}
