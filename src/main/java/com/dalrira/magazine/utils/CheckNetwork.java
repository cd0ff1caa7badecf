package com.dalrira.magazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckNetwork {
    private static final String TAG = "CheckNetWork";

    /**
     * When mobile data is not allowed, only Wi-Fi counts; otherwise any connected active network
     * does.
     */
    public static boolean checkNetwork(Context context) {
        MobileDataWarning mobileDataWarning = MobileDataWarning.getInstance(context);
        if (!mobileDataWarning.allowUseMobileData()) {
            return checkWifi(context);
        } else {
            return checkNetworkStatus(context);
        }
    }

    public static boolean checkNetworkStatus(Context context) {
        boolean state = false;
        // A null context gives false here, unlike checkWifi, which needs a non-null context.
        if (context != null) {
            ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                state = true;
            }
        }
        return state;
    }

    /**
     * Performs a blocking request, so it must not run on the main thread. Only 200 returns true;
     * 204 or a null or malformed URL gives false.
     */
    public static boolean checkURL(String url) {
        boolean state = false;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            int code = conn.getResponseCode();
            if (200 == code) {
                state = true;
            }
        } catch (MalformedURLException e) {
            Log.w(TAG, "checkURL MalformedURLException " + e);
        } catch (IOException e) {
            Log.w(TAG, "checkURL IOException " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return state;
    }

    public static boolean checkWifi(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //wifi
        NetworkInfo networkInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfoWifi != null && networkInfoWifi.isConnected();
    }

    /**
     * Later checks overwrite earlier ones. When the Wi-Fi-only setting is false, the mobile state
     * and then the active network state replace the Wi-Fi result. For example, Wi-Fi connected
     * with an active network that is down returns false. Connecting counts as up.
     */
    public static boolean checkAutoUpdateNetwork(Context context) {
        boolean state = false;
        boolean setType = SharePreference.getInstance(context).
            readBoolean("setting_img_down_auto", false);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        //wifi
        NetworkInfo networkInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfoWifi != null) {
            state = networkInfoWifi.isConnectedOrConnecting();
        }
        //mobile
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && !setType) {
            state = networkInfo.isConnectedOrConnecting();
        }
        //other
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && !setType) {
            state = activeNetInfo.isConnectedOrConnecting();
        }
        Log.d(TAG, "checkAutoUpdateNetwork state:" + state);
        return state;
    }
}
