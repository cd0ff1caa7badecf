/*
 * Decides whether the app may use the network and asks the user once for consent to use mobile
 * data. A system property, read once and cached, turns the consent gate on; while it is off,
 * allowUseMobileData returns true. allowUseNetWork combines that answer with a Wi-Fi check.
 * showWarningDialog posts a dialog to the main thread whose OK button stores consent before
 * running the caller's callback, and closeWarningDialogIfNeed can dismiss that same dialog.
 */
package com.dalrira.magazine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.WindowManager;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.R;
import com.dalrira.magazine.dpreference.DPreference;

public class MobileDataWarning {
    private static final String TAG = "MobileDataWarning";
    /**
     * Created by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static MobileDataWarning mInstance;
    QKAlertDialog qkAlertDialog = null;
    Context mContext = null;
    /**
     * Bound to the main looper, so the dialog is built and shown on the UI thread whichever thread
     * calls showWarningDialog.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String ALLOW_USE_MOBILE_DATA = "allow_use_mobile_data";
    // -1 表示尚未读取系统属性
    private int expressDialog = -1;
    /**
     * Keeps the application context when there is one, so the long-lived singleton does not hold
     * on to an Activity.
     */
    private MobileDataWarning(Context context){
        if(context.getApplicationContext() != null){
            mContext = context.getApplicationContext();
        }else{
            mContext = context;
        }
    }

    public static MobileDataWarning getInstance(Context context){
        if(mInstance == null){
            mInstance = new MobileDataWarning(context);
        }
        return mInstance;
    }

    /**
     * Reads the property only on the first call; any value but 1 leaves the gate off, and later
     * changes to the property are not seen by this instance.
     */
    private  boolean showExpressDialog(){
        if(expressDialog == -1){
            // 默认为关闭
            expressDialog = SystemProperties.getInt("persist.qiku.express.dialog", 0);
        }
        return expressDialog == 1;
    }

    /**
     * Returns false only when the gate is on and no consent is stored; with the gate on and
     * consent stored it returns true.
     */
    public boolean allowUseMobileData(){
        boolean allow = true;
        if(showExpressDialog() && !isAllowUseMobileData()){
            allow = false;
        }
        Log.v(TAG, "allowUseMobileData is "+allow);
        return allow;
    }

    /**
     * Worked case: outside CTA mode, with Wi-Fi off and the gate on without consent, both sides
     * are false, so the result is false.
     */
    public boolean allowUseNetWork(){
        boolean allow = false;
        //如果非CTA模式，优先走WIFI网络
        //如果是CTA模式，只看是否允许使用数据网络
        if((!QKCommRunMode.getDefault().isCTAMode()
                && CheckNetwork.checkWifi(mContext)) || allowUseMobileData()){
            allow = true;
        }
        Log.v(TAG, "allowUseNetWork is "+allow);
        return allow;
    }

    public void showWarningDialog(final Context activity, final Runnable runnableOk, final Runnable runnableCancel) {
        Log.v(TAG, "showWarningDialog activity:" + activity);
        if(activity == null){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog from an earlier call is passed to Utils.closeDialog before the field is
                // overwritten and its reference lost.
                if (qkAlertDialog != null) {
                    Utils.closeDialog(qkAlertDialog);
                }
                qkAlertDialog = new QKAlertDialog.Builder(activity, 5)
                        .setTitle(mContext.getResources().getText(R.string.app_name))
                        .setMessage(mContext.getResources().getText(R.string.mobile_data_warning))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Consent is stored first and then runnableOk runs; the
                                        // cancel paths store nothing, so a later call can show the
                                        // dialog again.
                                        setAllowUseMobileData();
                                        if (runnableOk != null) {
                                            runnableOk.run();
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("0828", "cancel " + runnableCancel);
                                        if (runnableCancel != null) {
                                            runnableCancel.run();
                                        }
                                    }
                                })
                        .create();
                // The back key or any other cancel runs the same runnableCancel as the negative
                // button; the next step stops touches outside the dialog from cancelling it.
                qkAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (runnableCancel != null) {
                            runnableCancel.run();
                        }
                    }
                });

                qkAlertDialog.setCanceledOnTouchOutside(false);
                // A non-Activity context has no activity window token, so the window is given a
                // system type: TYPE_TOAST when CommonUtil.isDzMarshmall or QKCommRunMode isMEOS is
                // true, otherwise TYPE_KEYGUARD_DIALOG.
                if (!(activity instanceof Activity)) {
                    boolean isO = CommonUtil.isDzMarshmall() || QKCommRunMode.getDefault().isMEOS();
                    qkAlertDialog.getWindow().setType(isO ? WindowManager.LayoutParams.TYPE_TOAST
                            : WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
                }
                qkAlertDialog.show();
            }
        });
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; the field keeps its reference
     * afterwards.
     */
    public void closeWarningDialogIfNeed(){
        if(qkAlertDialog != null && qkAlertDialog.isShowing()){
            Utils.closeDialog(qkAlertDialog);
        }
    }
    /**
     * Nothing in this class writes false, so consent lasts once it is given.
     */
    public void setAllowUseMobileData(){
        DPreference mDPreference = new DPreference(mContext, "com.dalrira.magazine_preferences");
        mDPreference.setPrefBoolean(ALLOW_USE_MOBILE_DATA, true);
    }
    /**
     * A new DPreference is made on each call, and a missing key reads as false, meaning no consent
     * yet.
     */
    public boolean isAllowUseMobileData(){
        DPreference mDPreference = new DPreference(mContext, "com.dalrira.magazine_preferences");
        boolean result = mDPreference.getPrefBoolean(ALLOW_USE_MOBILE_DATA,false);
        return result;
    }

}
