/*
 * Entry screen that checks whether the device can host the magazine lock screen, then either opens
 * the magazine settings or shows an incompatibility dialog. The check needs the new intro mode, an
 * installed com.android.systemui package, and one of two wrapper classes loadable from that
 * package's code. The activity finishes itself after launching settings, or when the dialog's
 * confirm button is pressed.
 */
package com.dalrira.magazine.license;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

public class EntryActivity extends Activity {
    private final static String TAG = "EntryActivity";
    /**
     * Package whose presence and class loader are checked.
     */
    private final static String pn = "com.android.systemui";

    private final static String NEW_WRAPPER = "com.dalrira.systemui.keyguard.magazine.lockscreen.FrameworkWrapper";
    private final static String OLD_WRAPPER = "com.dalrira.keyguard.theme.ibimuyu.FrameworkWrapper";
    /**
     * Tried in this order, so the new wrapper class wins when both exist.
     */
    private final static String[] wrappers = new String[]{NEW_WRAPPER,OLD_WRAPPER};

    /**
     * Kept so a dialog already on screen can be dismissed before a new one is shown.
     */
    private QKAlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isCompatible = isCompatible();
        if (isCompatible) {
           openSetting();
        }else{
           showCompatibleView();
        }
    }
    private boolean isCompatible() {
        // 目标平台满足
         boolean isTargetPlatform = IntroHelper.isNewIntroEnable();
        NLog.d(TAG, "isCompatible:isTargetPlatform = %b", isTargetPlatform);
        if (!isTargetPlatform) return false;

        // 应用存在
        boolean isAppExist = Utils.isAppExist(this, pn);
        NLog.d(TAG, "isCompatible:isAppExist = %b ", isAppExist);
        if (!isAppExist) return false;

        // wrapper类不缺省
        boolean isMissing = findClass();
        // findClass returns true when a wrapper class was found, so a true isMissing here means
        // compatible.
        NLog.d(TAG, "isCompatible:isMissing = %b", isMissing);
        if (!isMissing) return false;

        return true;
    }

    private boolean findClass() {
        Context appContext = null;
        try {
            // CONTEXT_INCLUDE_CODE gives a class loader for the other package's code, and
            // CONTEXT_IGNORE_SECURITY allows that across signatures; an unknown package throws and
            // is caught below as not found.
            appContext = createPackageContext(pn, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (appContext == null) return false;

            for(String item : wrappers){
                if (loadClass(appContext,item)) return true;
            }
        } catch (Exception e) {
            NLog.w(TAG, "findClass:create package name fail!");
        }
        return false;
    }

    private boolean loadClass(Context appContext, String name) {
        if (appContext == null || TextUtils.isEmpty(name)) return false;
        try {
            // Only loads the class to test that it exists; ClassNotFoundException means it is
            // absent.
            appContext.getClassLoader().loadClass(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void openSetting() {
        try {
            // An implicit intent, so whichever activity handles this action is launched.
            Intent action = new Intent("qiku.intent.action.keyguard.magazine");
            startActivity(action);
            // finish runs only after a successful start; on failure the activity stays open to
            // host the dialog.
            finish();
        } catch (ActivityNotFoundException e) {
            NLog.d(TAG, "No activity for magazine settings!");
            showCompatibleView();
        } catch (SecurityException e) {
            NLog.d(TAG, "Permission Denial!");
            showCompatibleView();
        }
    }

    private void showCompatibleView() {
        // The default confirm button closes the activity.
        showCompatibleView(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void showCompatibleView(DialogInterface.OnClickListener onClickListener) {
        try {
            // Avoids stacking a second dialog if showCompatibleView runs again while one is
            // showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new QKAlertDialog.Builder(this,5)
                    .setMessage(getResources().getText(R.string.compatible_msg))
                    .setPositiveButton(R.string.confirm, onClickListener)
                    .create();
            dialog.show();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
}
