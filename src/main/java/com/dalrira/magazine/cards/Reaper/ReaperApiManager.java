/*
 * Provides one ReaperApiManager per process through the holder-class idiom: the JVM initialises
 * SingleHelper, and so builds the instance, only once, on the first getInstance call. The private
 * constructor keeps other code from creating more.
 */
package com.dalrira.magazine.cards.Reaper;

import android.content.Context;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Method;

public class ReaperApiManager {

    private static final String TAG = "ReaperApiManager";
    private static class SingleHelper {
        static final ReaperApiManager instance = new ReaperApiManager();
    }

    public static ReaperApiManager getInstance() {

        return SingleHelper.instance;
    }

    private ReaperApiManager() {

    }

    /**
     * Reads an Android system property through reflection on android.os.SystemProperties.get(key,
     * default). Any exception is logged and defaultvalue is returned.
     */
    private static  String getProperty(String key, String defaultvalue) {
        String value = defaultvalue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c, key, defaultvalue));
        } catch (Exception e) {
            Log.e(TAG, "getProperty exception: "+e.getMessage());
        }
        return value;
    }

    public void initReaper(Context context) {

    }

    public void updateNoviceState(Context context) {

    }

    public void updateGDPRConsent(boolean gdpr) {

    }

    public boolean isGDPRConsent() {
        return false;
    }
}
