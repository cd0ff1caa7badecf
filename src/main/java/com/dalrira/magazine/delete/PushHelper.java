package com.dalrira.magazine.delete;

import android.content.Context;
import android.content.ContextWrapper;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.UserID;

import java.util.Locale;

public class PushHelper {
    private static final String TAG = "PushHelper";
    private PushHelper() {

    }

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        } else {
            return Settings.getChanel();
         }
    }

    public static String getModel() {
      return UserID.brand + "." + UserID.model;
    }

    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        } else {
            String orignImei = UserID.getOrignIMEI(context);
            // Only a lower-cased MD5 value of the IMEI is returned; a null context gives an empty
            // string.
            return MD5Util.md5(orignImei).toLowerCase(Locale.getDefault());
        }
    }

    public static void xmpp(Context context) {
        if (context == null) {
            NLog.d(TAG, "xmpp init fail ,because of context is error!");
            return;
        }

        if (!DeleteHelper.isEnable()) {
            NLog.d(TAG,"Disable PushHelper!");
            return;
        }

        // The wrapper returns itself, so XmppManager.init still gets a non-null context.
        if (context.getApplicationContext() == null) {
            context = new ContextWrapper(context) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }
            };

            NLog.d(TAG, "xmpp constuctor application context = %s", context);
        }

        NLog.d(TAG, "xmpp ");
        try {
            // Order matters: init creates the handlers that initialize and register post to.
            XmppManager manager = XmppManager.getInstance();
            manager.init(context);
            manager.initialize();
            manager.register();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public static void unbinderXmpp() {
        // Same switch as in xmpp, so nothing is unregistered while the feature is off.
        if (!DeleteHelper.isEnable()) {
            return;
        }
        NLog.d(TAG, "unregister ");
        try {
            XmppManager.getInstance().unregister();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
}
