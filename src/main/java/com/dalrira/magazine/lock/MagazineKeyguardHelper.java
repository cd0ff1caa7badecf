/*
 * Decides whether the magazine lock-screen activity may be used, dismisses the system keyguard
 * through the window manager service, and starts or queries that activity. getAcPolicy runs its
 * checks in a fixed order and wraps the first match in an AcPolicy code. dismissKeyguard(Activity,
 * Handler) posts the API-level-specific reflective dismissal and then finishes the activity.
 * isActivityDisabled and getActivityStatus both read the package manager's enabled setting for the
 * same component.
 */
package com.dalrira.magazine.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.dalrira.magazine.MagazineApplication;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.mui.MuiHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.Utils;

public class MagazineKeyguardHelper {
    public static final String MAGAZINE_KEYGUARD_ACTIVITY = "com.dalrira.magazine.lock.MagazineKeyguardActivity";
    private static final int DISMISS_KEYGUARD_DELAY = 0;
    /**
     * The first check that matches wins. An Oreo-or-later device therefore gets API_HAS_OREO even
     * if the activity is also disabled, and ENABLED is returned only when no earlier check
     * matched.
     */
    public static AcPolicy getAcPolicy(Context context){
        if(DeviceUtil.hasOreoApi()){
            return new AcPolicy(AcPolicy.API_HAS_OREO);
        }
        if(Helper.isAbroad()){
            return new AcPolicy(AcPolicy.ABROAD_VERSION);
        }


        //mui拦截
        if (MuiHelper.isMui(context)){
            return new AcPolicy(AcPolicy.MUI_PLATFORM);
        }
        // The id is cast to int. Both 0 and NATIVE (1) count as the native lock screen, so for
        // example an id of 4 returns THIRD_LOCKSCREEN while 0 falls through to the disabled check.
        int sceneId = (int)Utils.getCurrentSceneId(context);
        //非原生主题或第三方主题
        if(sceneId != 0  && sceneId != SceneContants.NATIVE){
            return new AcPolicy(AcPolicy.THIRD_LOCKSCREEN);
        }
        if(isActivityDisabled(context)){
            return new AcPolicy(AcPolicy.LOADER_DIDABLE);
        }
        return new AcPolicy(AcPolicy.ENABLED);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service yields false instead of throwing.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }


    /**
     * A null activity is ignored. A null handler is replaced by one bound to the calling thread's
     * Looper, so that thread must have one.
     */
    public static void dismissKeyguard(final Activity activity, Handler handler) {
        if(activity == null) return;
        if(handler == null){
            handler = new Handler();
        }

        activity.getWindow().clearFlags(524288);
        // Even with a delay of 0, the runnable runs on a later pass of the handler's queue, not
        // inline. A failed dismissal is only printed, and the activity is finished either way.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissKeyguard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.finish();
            }
        }, DISMISS_KEYGUARD_DELAY);
    }


    /**
     * The reflective call to IWindowManager's dismissKeyguard is chosen by API level. Pie and
     * later pass two arguments (null and an empty string), Oreo passes one null, and older
     * versions pass none.
     */
    public static void dismissKeyguard() throws RemoteException {
        if(DeviceUtil.hasPieApi()){
            dismissKeyguardHasPie();
        }else if(DeviceUtil.isOreoApi()){
            dismissKeyguardOreo();
        }else {
            dismissKeyguardPreOreo();
        }


    }

    private static void dismissKeyguardHasPie() throws RemoteException {
        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
        ReflectUtils.reflect(windowManager).method("dismissKeyguard",null,"");
    }
    private static void dismissKeyguardOreo() throws RemoteException {
        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
        // The explicit one-element array passes exactly one null argument.
        ReflectUtils.reflect(windowManager).method("dismissKeyguard",new Object[] { null });
    }

    private static void dismissKeyguardPreOreo() throws RemoteException {
        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();

        ReflectUtils.reflect(windowManager).method("dismissKeyguard");
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. SINGLE_TOP hands a new
     * showStatus to an instance already on top instead of creating another. Launch failures are
     * swallowed.
     */
    public static void startKeyguardActivity(Context context,int showStatus) {
        try {
            Intent intent = new Intent(context,MagazineKeyguardActivity.class);
            intent.putExtra("showStatus",showStatus);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also false for a null context.
     */
    public static boolean isActivityMode(Context context) {
        return context != null && context.getApplicationContext() instanceof MagazineApplication;
    }

    public static boolean isActivityDisabled(Context context) {
        // The package name is fixed. Only the DISABLED state counts, so the default state and the
        // enabled states all return false.
        ComponentName cn = new ComponentName("com.dalrira.magazine", MAGAZINE_KEYGUARD_ACTIVITY);
        return context.getPackageManager().getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static int getActivityStatus(Context context) {
        int setting = 0;
        try {
            ComponentName cn = new ComponentName("com.dalrira.magazine", MAGAZINE_KEYGUARD_ACTIVITY);
            // Any failure leaves 0, the same value as the default enabled state, so callers can't
            // tell the two apart.
            setting = context.getPackageManager().getComponentEnabledSetting(cn);
        }catch (Exception e){
        }
        return setting;
    }

    /**
     * An immutable wrapper around one policy code. isEnabled is true only for ENABLED, and
     * getMessage maps codes to short labels.
     */
    public static class AcPolicy{
        private static final int ENABLED = 0;
        private static final int API_HAS_OREO = 1;
        private static final int NOT_ONLINE_VERSION = 2;
        private static final int THEME_SUPPORT_CLASS_LOADER = 3;
        private static final int ONLY_SWITCH_OFF = 4;
        private static final int LOADER_DIDABLE= 5;
        private static final int THIRD_LOCKSCREEN = 6;
        private static final int ABROAD_VERSION = 7;
        private static final int MUI_PLATFORM = 8;
        /**
         * Package-private, unlike the other codes. getMessage has no case for it and returns
         * "unknow".
         */
        static final int LOCK_SCREEN_NEWS = 9;
        AcPolicy(int code){
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private final int code;
        public boolean isOnlySwitchOff(){
            return code == ONLY_SWITCH_OFF;
        }

        public boolean isEnabled(){
            return code == ENABLED;
        }

        public String getMessage(){
            switch (code){
                case ENABLED:
                    return "enabled";
                case ONLY_SWITCH_OFF:
                    return "only switch off";
                case LOADER_DIDABLE:
                    return "loader disable";
                case THIRD_LOCKSCREEN:
                    return "third lockscreen";
                case THEME_SUPPORT_CLASS_LOADER:
                    return "theme support class loader";
                case ABROAD_VERSION:
                    return "abroad version";
                case NOT_ONLINE_VERSION:
                    return "not online version";
                case API_HAS_OREO:
                    return "api has oreo";
                case MUI_PLATFORM:
                    return "mui platform";
            }
            return "unknow";
        }
    }

}
