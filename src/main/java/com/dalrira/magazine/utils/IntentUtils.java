/*
 * Checks whether some app can handle an intent given as a URI string; the varargs overload returns
 * true at the first string that resolves, and false for an empty array.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class IntentUtils {
    private static final String TAG = "IntentUtils";


    public static boolean existApp(Context context, String... intent) {
        for (String s : intent) {
            if (existApp(context, s))
                return true;
        }
        return false;
    }

    public static boolean existApp(@NonNull Context context, String intent) {
        boolean exist = false;
        try {
            if (TextUtils.isEmpty(intent)) {
                NLog.w(TAG, "intent is empty");
            } else {
                // A malformed URI makes parseUri throw, and the catch below logs it and leaves the
                // result false.
                exist = Utils.isIntentAvailable(context, Intent.parseUri(intent, 0));
            }
        } catch (Exception e) {
            NLog.w(TAG, "existApp", e);
        }
        return exist;
    }

}
