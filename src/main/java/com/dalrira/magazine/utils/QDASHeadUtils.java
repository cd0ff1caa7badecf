/*
 * Builds a device description string of "&"-separated key_value pairs, and also offers a few
 * standalone device lookups. getTag gathers the SIM or network country, an eMMC id, several system
 * properties and the total storage and RAM in MB. System properties are read by reflection on
 * android.os.SystemProperties, and the method handle is cached in a static field. The eMMC id and
 * IMEI are kept in static fields, and the eMMC id is also persisted in the default shared
 * preferences. isQikuSign separately compares the MD5 of a package's first signing certificate
 * with a constant.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class QDASHeadUtils {

    private static final String TAG = "QDASHeadUtils";
    private static final String DELIMITER = "&";
    private static final String CONNECTOR = "_";
    private static final String COUNTRY_KEY = "co";
    private static final String EMMCID_KEY = "em";
    private static final String VERSION_KEY = "ve";
    private static final String SERIAL_KEY = "se";
    private static final String CUPID_KEY = "cp";
    private static final String SOFT_ID_KEY = "sid";
    private static final String ROM_KEY = "rom";
    private static final String RAM_KEY = "ram";
    private static final String MEM2_KEY = "2mem";
    private static final String MEM3_KEY = "3mem";

    private static String EMMCID = "";
    private static String IMEI = "";

    private static final String EMMC_KEY = "emmc_id_key";
    private static Method mCachedGetPropertyMethod;

    /**
     * Fields always appear in the same ten-key order, e.g.
     * "co_cn&em_<id>&ve_<v>&se_<s>&cp_<c>&sid_&rom_10240&ram_3800&2mem_0&3mem_0". The sid value is
     * always empty.
     */
    public static String getTag(Context context) {
        StringBuilder tagBuilder = new StringBuilder();
        String country = getUserCountry(context);
        String emmc = getEMMC(context);

        // getUserCountry returns either a two-letter code or "", so this only guards against a
        // null.
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        tagBuilder.append(COUNTRY_KEY).append(CONNECTOR).append(country);
        tagBuilder.append(DELIMITER).append(EMMCID_KEY).append(CONNECTOR).append(emmc);
        tagBuilder.append(DELIMITER).append(VERSION_KEY).append(CONNECTOR).append(getVersionRelease());
        tagBuilder.append(DELIMITER).append(SERIAL_KEY).append(CONNECTOR).append(getDeviceSerial());
        // In pure ME mode the cp, 2mem and 3mem keys are still written but with empty values, so
        // the key count stays the same.
        tagBuilder.append(DELIMITER).append(CUPID_KEY).append(CONNECTOR).append(QKCommRunMode.getDefault().isPureME() ? "" : getCpuId());
        tagBuilder.append(DELIMITER).append(SOFT_ID_KEY).append(CONNECTOR).append("");
        tagBuilder.append(DELIMITER).append(ROM_KEY).append(CONNECTOR).append(getStorageSize());
        tagBuilder.append(DELIMITER).append(RAM_KEY).append(CONNECTOR).append(getTotalMemorySize());
        tagBuilder.append(DELIMITER).append(MEM2_KEY).append(CONNECTOR).append(QKCommRunMode.getDefault().isPureME() ? "" : get2Mem());
        tagBuilder.append(DELIMITER).append(MEM3_KEY).append(CONNECTOR).append(QKCommRunMode.getDefault().isPureME() ? "" : get3Mem());
        return tagBuilder.toString();
    }

    /**
     * Prefers the SIM country and asks the network country only when the phone type is not CDMA.
     * Codes are lower-cased with Locale.US so the device locale cannot change the letters. Any
     * exception, including a missing telephony service, gives "".
     */
    private static String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The length check rejects empty or malformed codes, so they fall through to the
            // network lookup or to "".
            if (simCountry != null && simCountry.length() == 2) {
                Log.i(TAG, "simCountry.toLowerCase(Locale.US) = " + simCountry.toLowerCase(Locale.US));
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    Log.i(TAG, "networkCountry.toLowerCase(Locale.US) = " + networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getUserCountry() exception: " + e.toString());
        }
        return "";
    }

    /**
     * Returns only the cached value, which stays "" until getEMMC has found an id.
     */
    public static String getEMMCID() {

        return EMMCID;
    }

    /**
     * Stays "" until getOriginalIMEI has run.
     */
    public static String getIMEI() {

        return IMEI;
    }

    /**
     * Looks in three places in order: the static cache, then preferences, then the sysfs cid file.
     * Only a non-empty file read is saved, so a failed read is tried again on the next call.
     * commit() writes synchronously on the calling thread.
     */
    public static String getEMMC(Context context) {
        if (!TextUtils.isEmpty(EMMCID)) {
            return EMMCID;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        EMMCID = sp.getString(EMMC_KEY, "");
        String CID = "";
        if (TextUtils.isEmpty(EMMCID)) {
            CID = readEmmcId("/sys/block/mmcblk0/device/cid");
            if (!TextUtils.isEmpty(CID)) {
                EMMCID = CID;
                sp.edit().putString(EMMC_KEY, EMMCID).commit();
            }
        }
        // Turns a possible null from preferences into "".
        EMMCID = (TextUtils.isEmpty(EMMCID)) ? "" : EMMCID;
        return EMMCID;
    }

    /**
     * Reads at most 1023 bytes, then decodes the whole 1024-byte buffer. The unused slots are zero
     * bytes, and trim() removes them because it strips every char up to U+0020, which includes NUL
     * and the trailing newline. A missing file or an empty path gives "".
     */
    private static String readEmmcId(String emmcIdPath) {
        String emmcId = "";
        if (TextUtils.isEmpty(emmcIdPath)) {
            Log.d(TAG, "readEmmcId()-->emmcIdPath is null or empty");
            return emmcId;
        }
        File emmcIdFile = new File(emmcIdPath);
        if (emmcIdFile.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(emmcIdFile);
                byte[] buf = new byte[1024];
                int index = 0;
                int temp = 0;
                // Read byte by byte until end of file or the buffer is nearly full
                while ((temp = is.read()) != -1) {
                    buf[index] = (byte) temp;
                    index++;
                    // Stopping at index 1023 leaves the last slot zero.
                    if (index >= buf.length - 1) {
                        break;
                    }
                }
                emmcId = new String(buf, "utf-8");
            } catch (FileNotFoundException e) {
                Log.d(TAG, "readEmmcId()-->FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "readEmmcId()-->IOException: " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "readEmmcId()-->Exception: " + e.getMessage());
            } catch (Throwable e) {
                Log.d(TAG, "readEmmcId()-->Throwable: " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(TAG, "readEmmcId()-->is.close(), IOException: " + e.getMessage());
                    }
                }
            }
        }
        return emmcId.trim();
    }

    /**
     * Reads the IMEI of slot 0. Any exception is logged and treated as empty. The result is also
     * stored so that getIMEI returns it afterwards.
     */
    public static String getOriginalIMEI(Context cx) {
        String imei = "";
        try {
            TelephonyManagerMirror tm = new TelephonyManagerMirror(cx);
            imei = tm.getImei(0);
        } catch (Exception e1) {
            Log.d(TAG, "getIMEI1() failed!", e1);
        }
        imei = (TextUtils.isEmpty(imei)) ? "" : imei;
        IMEI = imei;
        return IMEI;
    }

    /**
     * Property readers return "" when the property is unset, while get2Mem and get3Mem return "0".
     */
    public static String getVersionRelease() {
        return getProperty("ro.qiku.version.release", "");
    }

    private static String getDeviceSerial() {
        return getProperty("ro.serialno", "");
    }

    private static String getCpuId() {
        return getProperty("ro.boot.cpuid", "");
    }

    /**
     * Parses the first line of /proc/meminfo, e.g. "MemTotal:  3891200 kB". Splitting on
     * whitespace gives token 1 = 3891200 kB, ×1024 = 3984588800 bytes, /1024/1024 = 3800 MB. An
     * IOException gives "0", and so does an empty file, since the total stays 0.
     */
    private static String getTotalMemorySize() {
        double totalMemory = 0.0;
        FileReader localFileReader;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memTotalLine = localBufferedReader.readLine();
            if (memTotalLine != null) {
                String[] MemStrs = memTotalLine.split("\\s+");
                // byte
                totalMemory = Long.valueOf(MemStrs[1]) * 1024L;
                localBufferedReader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "get mem size failed. exception: " + e.toString());
            return "0";
        }
        // 1MB = 1024 x 1024
        return String.valueOf((int) (totalMemory / (double) 1024 / (double) 1024));
    }

    /**
     * Adds block count × block size for /system, the data directory and /cache, skipping any path
     * that does not exist. For example, 2,621,440 blocks of 4096 bytes is 10 GiB, which gives
     * "10240". Doubles keep the product from overflowing. Any exception discards the partial sum
     * and returns "0".
     */
    private static String getStorageSize() {

        double totalStorage = 0.0;

        final String paths[] = new String[3];
        paths[0] = "/system";
        paths[1] = Environment.getDataDirectory().getAbsolutePath();
        paths[2] = "/cache";

        try {
            for (String path : paths) {
                if (path != null && path.length() > 0) {
                    File f = new File(path);
                    if (f.exists()) {
                        StatFs stat = new StatFs(path);
                        double blockSize = stat.getBlockSize();
                        double totalBlocks = stat.getBlockCount();
                        totalStorage += (totalBlocks * blockSize);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get storage size failed. exception: " + e.toString());
            return "0";
        }
        // 1MB = 1024 x 1024
        return String.valueOf((int) (totalStorage / (double) 1024 / (double) 1024));
    }

    private static String get2Mem() {
        return getProperty("ro.boot.2mem", "0");
    }

    private static String get3Mem() {
        return getProperty("ro.boot.3mem", "0");
    }

    /**
     * Looks up SystemProperties.get(String, String) once and invokes it statically with a null
     * receiver. On failure the default is returned and the cache stays null, so the lookup is
     * retried on the next call.
     */
    private static String getProperty(String propName, String defValue) {
        try {
            if (mCachedGetPropertyMethod == null) {
                Class localClass;
                localClass = Class.forName("android.os.SystemProperties");
                if (localClass != null) {
                    mCachedGetPropertyMethod = localClass.getMethod("get", new Class[] {
                            String.class, String.class
                            });
                }
            }
            if (mCachedGetPropertyMethod != null) {
                String str = (String) mCachedGetPropertyMethod.invoke(null, new Object[] {
                        propName, defValue
                        });
                return str;
            }
        } catch (Exception e) {
            Log.e(TAG, "e: " + e);
            return defValue;
        }
        return defValue;
    }

    /**
     * Hashes the signature of the fixed package "com.dalrira.magazine", not the caller's package, and
     * compares it with the constant. Any lookup failure yields "", so the result is false.
     */
    public static boolean isQikuSign(Context cx) {
        final String QIKU_SIGNATURE = "0a5d393c526adea083de32a6c55feccc";
        PackageManager pm = cx.getPackageManager();
        String sign = getSign(pm, "com.dalrira.magazine");
        return QIKU_SIGNATURE.equals(sign);
    }

    /**
     * Only the first signature is used. Its char string is trimmed and MD5-hashed. An unknown
     * package, an empty signature array, a null or empty signature, or any other exception gives
     * "".
     */
    private static String getSign(PackageManager pm, String packageName) {
        PackageInfo pi = null;
        String sign = "";
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi == null) {
                return sign;
            }

            Signature ss = pi.signatures[0];
            if (ss == null) {
                return sign;
            }
            sign = ss.toCharsString();
            if (TextUtils.isEmpty(sign)) {
                return "";
            }
            sign = MD5Util.md5(sign.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sign;
    }
}
