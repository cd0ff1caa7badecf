/*
 * Static helpers that decide whether the alternate lockscreen UI mode is available and that wire
 * up its settings button. isMui needs two checks to pass. This app's MagazineLockscreenService
 * class must declare a field named VERSION. The system UI package's code must also be loadable,
 * with the wrapper class chosen by API level exposing a WRAPPER_VERSION of at least
 * SYSTEM_TARGET_VERSION. handlerMui attaches a click listener to the settings button that opens
 * the magazine settings, and catches and logs any Throwable raised while doing so. A private
 * constructor keeps the class from being instantiated.
 */
package com.dalrira.magazine.mui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.dalrira.common.utils.TemplateClicklistener;
import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.MagazineLockscreenService;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;

import java.lang.reflect.Field;

public class MuiHelper {
    private static final String UI_VERSION = "ro.build.uiversion";
    private static final String UI5_0 = "360UI:V5.0";
    private static final String O_SYSTEM_CLASS_NAME = "com.dalrira.systemui.keyguard.magazine.lockscreen.FrameworkWrapper";
    private static final String M_SYSTEM_CLASS_NAME = "com.android.systemui.magazine.lockscreen.FrameworkWrapper";
    private static final String SYSTEM_PACKAGE_NAME = "com.android.systemui";
    private static final String SYSTEM_VERSION_NAME = "WRAPPER_VERSION";
    private static final int SYSTEM_TARGET_VERSION = 4;
    private static final int MGZ_TARGET_VERSION = 2;
    
    private static final String TAG = "MuiHelper";
    
    public static boolean isMui(Context context){
        // Both checks run before combining, so both results are logged even when the first fails.
        boolean mg = isMatchMgzVersion();
        boolean sb = isMatchVersion(context);
        NLog.d(TAG, "mui:isMui:mgz:%b|systemui:%b", mg, sb);
        boolean support = mg && sb;
        NLog.d(TAG, "mui:isMui:ret = %b ", support);
        return support;
    }

    private static boolean isMatchVersion(Context context) {
        if (context == null) return false;
        try {
            // CONTEXT_INCLUDE_CODE is what makes the returned context's class loader able to load
            // the system UI package's classes.
            Context createPackageContext = context.createPackageContext(SYSTEM_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (createPackageContext == null) return false;
            ClassLoader classLoader = createPackageContext.getClassLoader();
            ReflectUtils reflect = ReflectUtils.reflect(getSystemClassName(), classLoader);
            int version = (Integer) reflect.field(SYSTEM_VERSION_NAME).get();
            NLog.d(TAG, "mui:isMatchVersion:WRAPPER_VERSION = %d", version);
            // For example, a WRAPPER_VERSION of 3 gives false, while 4 or 5 gives true.
            return version >= SYSTEM_TARGET_VERSION;
        }catch (PackageManager.NameNotFoundException e){
            // A missing package and a failed reflection lookup both end in the false below.
            NLog.w(TAG, "mui:isMatchVersion find systemui fail!");
        }catch (ReflectUtils.ReflectException e){
            NLog.w(TAG, "mui:isMatchVersion find version fail!");
        }
        return false;
    }
    
    private static String getSystemClassName(){
        // Only the Marshmallow check changes the result; every other API level, Oreo included,
        // gets the O class name.
        if (DeviceUtil.isMarshmallowApi()){
            return M_SYSTEM_CLASS_NAME;
        }else if (DeviceUtil.isOreoApi()){
        }

        return O_SYSTEM_CLASS_NAME;

    }
    
    private static boolean isMatchMgzVersion(){
        // Only a declared field named VERSION counts, not its value, and getDeclaredFields does
        // not include inherited fields.
        Field[] fields = MagazineLockscreenService.class.getDeclaredFields();
        if (fields == null || fields.length == 0) return false;
        boolean has = false;
        for (Field field : fields){
            if (field.getName().equals("VERSION")){has = true;break;}
        }
        return has;
    }
    
    public static int getLayout(){
        // The elder layout is chosen from the run mode at call time, not cached.
        return QKCommRunMode.getDefault().isElderModel() ? 
                R.layout.mui_elder_introduce_view : R.layout.mui_introduce_view;
    }

    public static void handlerMui(View view, KeyguardMagazineController ctr) {
        try {
            startSetting(view, ctr);
        } catch (Throwable e) {
            NLog.printStackTrace(e);
        }

    }
    
    private static void startSetting(View view, KeyguardMagazineController ctr){
        // Each failed precondition logs a warning and leaves the view without a listener.
        if (view == null || ctr == null) {
            NLog.w(TAG, "mui:startSetting:check view or controller!");
            return;
        }
        if(!ctr.isMuiImp()){
            NLog.w(TAG, "mui:startSetting:check mode!");
            return;
        }
        View settingView = view.findViewById(R.id.id_setting);
        if (settingView == null) {NLog.w(TAG, "mui:startSetting:check btn!");return;}
        settingView.setOnClickListener(new TemplateClicklistener<KeyguardMagazineController>(ctr) {
            @Override
            protected void doClick(View view, KeyguardMagazineController t) {
                NLog.d(TAG, "mui:startSetting:click setting");
                // Opens the magazine settings through the controller that doClick receives.
                t.startMgzSetting();
            }
        });
    }
    
    private MuiHelper(){}
}
