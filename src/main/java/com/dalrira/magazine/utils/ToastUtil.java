/*
 * Shows short messages either as a system Toast or as a ToastDialog, the dialog being used on
 * request or for lock-screen messages when DeviceUtil.hasTargetApi(28) holds. Every public entry
 * point funnels into the private show, which picks the dialog path or showToast. One Toast and one
 * dialog are kept in static fields, so a new message replaces or reuses the previous one. The
 * context last used for the Toast is remembered to decide whether it can be reused.
 */
package com.dalrira.magazine.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dalrira.magazine.widget.ToastDialog;

public class ToastUtil {
    public static final String TAG = "ToastUtil";
    private static Toast mToast;
    private static ToastDialog mDialog;
    /**
     * Level handed to DeviceUtil.hasTargetApi to decide whether lock-screen messages go to the
     * dialog.
     */
    private static final int SDK_SHOW_DIALOG = 28;
    private static Context mContext;

    public static void show(Context context, int stringId) {
        if (context == null) {
            return;
        }
        show(context, context.getResources().getText(stringId), false, false);
    }

    public static void show(Context context, int stringId, boolean replace) {
        if (context == null) {
            return;
        }
        // With replace set, the cached Toast is forgotten, so showToast builds a new one even for
        // the same context.
        if (replace) {
            resetToast();
        }
        show(context, context.getResources().getText(stringId), false, false);
    }

    public static void showOnLockScreen(Context context, int stringId) {
        if (context == null) {
            return;
        }
        show(context, context.getResources().getText(stringId), true, false);
    }

    public static void showOnLockScreen(Context context, CharSequence charSequence) {
        if (context == null) {
            return;
        }
        show(context, charSequence, true, false);
    }

    public static void showDialog(Context context, int stringId) {
        showDialog(context, context.getResources().getText(stringId));
    }

    public static void showDialog(Context context, CharSequence charSequence) {
        if (context == null) {
            return;
        }
        show(context, charSequence, false, true);
    }

    private static void show(@NonNull Context context, CharSequence charSequence,
                             boolean isOnLockScreen, boolean isShowDialog) {
        NLog.d(TAG, "show toast: %s", charSequence);
        // Explicit dialog requests always take this branch; lock-screen requests take it only when
        // the level check passes; every other call goes to showToast.
        if (isShowDialog || (isOnLockScreen && DeviceUtil.hasTargetApi(SDK_SHOW_DIALOG))) {
            NLog.d(TAG, "show dialog");
            // A dialog still on screen is stopped and dismissed before the new one replaces it;
            // one no longer showing is simply overwritten.
            if (mDialog != null && context != null) {
                if (mDialog.isShowing()) {
                    try {
                        mDialog.stopTimer();
                        mDialog.dismiss();
                        mDialog = null;
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
            mDialog = new ToastDialog(context);
            // Only an Activity context makes the dialog non-cancelable and ties it to that
            // Activity.
            if (context instanceof Activity) {
                Activity app = (Activity) context;
                mDialog.setCancelable(false);
                mDialog.setOwnerActivity(app);
            }
            mDialog.show(charSequence);
        } else {
            NLog.d(TAG, "show toast");
            showToast(context, charSequence);
        }
    }

    public static void showToast(Context context, CharSequence charSequence) {
        // The existing Toast is reused, swapping only its text, when the same context asks again;
        // a different context cancels it and a fresh one is built.
        if (mToast != null && mContext == context) {
            mToast.setText(charSequence);
        } else {
            if (mToast != null) {
                mToast.cancel();
            }
            mContext = context;
            mToast = Toast.makeText(context, charSequence, Toast.LENGTH_SHORT);
            String sName = CommonUtil.getAppProcessName(context);
            NLog.d(TAG, "showToast :%s", sName);
            // Inside the system UI process the Toast gets the keyguard dialog window type,
            // elsewhere the toast type; the private flag asks for it to show for all users.
            boolean isSystemUi = !TextUtils.isEmpty(sName) && sName.equals("com.android.systemui")
                    ? true : false;
            mToast.getWindowParams().type =
                    isSystemUi ? WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG
                            : WindowManager.LayoutParams.TYPE_TOAST;
            mToast.getWindowParams().privateFlags |=
                    WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;
        }
        mToast.show();
    }

    /**
     * Drops the reference without cancelling, so a Toast already on screen stays until it times
     * out.
     */
    public static void resetToast() {
        mToast = null;
    }

    /**
     * Closes the dialog only for an Activity context and only while it is showing; failures are
     * logged, not thrown.
     */
    public static void hideDialog(Context context) {
        try {
            if (context != null) {
                if ((context instanceof Activity) && mDialog != null) {
                    if (mDialog.isShowing()) {
                        try {
                            Log.d(TAG, "Dialog关闭");
                            mDialog.stopTimer();
                            mDialog.dismiss();
                            mDialog = null;
                        } catch (Exception e) {
                            NLog.printStackTrace(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, "Exception:" + e);
        }
    }
}
