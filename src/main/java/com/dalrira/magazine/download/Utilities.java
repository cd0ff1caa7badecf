package com.dalrira.magazine.download;

import android.content.Context;

import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.utils.CheckNetwork;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    private Utilities() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return CheckNetwork.checkNetworkStatus(context);
    }

    public static boolean isWifiAvailable(Context context) {
        return CheckNetwork.checkWifi(context);
    }

    public static boolean isScreenLocked(Context context) {
        return MagazineKeyguardHelper.isScreenLocked(context);
    }

    public static String getFormatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
