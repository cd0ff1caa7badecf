package com.dalrira.magazine.keyguard.advert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.controls.interfaces.IController;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;

import java.util.List;

/**
 * Keeps a single binding to the service that answers the CONTROLS action. It holds the context
 * from the first getInstance call.
 */
public class BoxController {
    private static final String TAG = "BoxController";

    private static BoxController sBoxController;
    private Context mContext;
    private IController mBinder;
    private boolean mBinding;

    private BoxController(Context context) {
        mContext = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static BoxController getInstance(Context context) {
        if (sBoxController == null) {
            sBoxController = new BoxController(context);
        }
        return sBoxController;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The pending flag clears on both connect and disconnect, so bindService can try
            // again. A null binder leaves mBinder unchanged.
            mBinding = false;
            if (service != null) {
                mBinder = IController.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinding = false;
            mBinder = null;
        }
    };

    public void bindService() {
        // Skip while connected or while a bind is in flight, so repeated setAlpha calls do not
        // stack up bindings.
        if (mBinder != null || mBinding) {
            return;
        }

        try {
            Intent explicitIntent = createExplicitFromImplicitIntent(mContext,
                    new Intent("com.android.ations.CONTROLS"));
            // Null when zero or several services answer the action. Then nothing is bound and
            // mBinding stays false.
            if (explicitIntent != null) {
                mContext.bindService(explicitIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
                mBinding = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the alpha under the "lockscreen" key only once connected. Before that, the call starts
     * a bind and this value is dropped.
     */
    public void setAlpha(float f) {
        if (mBinder != null) {
            try {
                mBinder.setAlpha("lockscreen", f);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindService();
        }
    }

    private static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Exactly one match is required. The platform refuses implicit service intents, and with
        // several matches there is no single target.
        if ((resolveInfo != null) && !(resolveInfo.size() != 1)) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }

        return explicitIntent;
    }

    /**
     * Tries the first package, then the second only if the first is absent or could not be brought
     * up. Exceptions are logged, not thrown.
     */
    public static void pullupGiftBox(Context context){
        try {
            String giftBox = "com.android.giftbox";
            String magnifier = "com.android.systemgservice";
            if (Utils.isAppExist(context, giftBox)) {
                if (pullupGiftBoxInternal(context, giftBox)) {
                    Log.d(TAG, "pullup1");
                    return;
                }
            }

            if (Utils.isAppExist(context, magnifier)) {
                if (pullupGiftBoxInternal(context, magnifier)) {
                    Log.d(TAG, "pullup2");
                }
            }
        }catch (Exception e){
            Log.d(TAG, "pullup: " , e);
        }
    }

    /**
     * Returns true once the package is running or an activity launch was accepted. It checks
     * running state, then starts the resolved service and checks again, then tries EmptyActivity
     * under two class names.
     */
    private static boolean pullupGiftBoxInternal(Context context, String packageName){
        try {
            if (Utils.loadAllRunningPackages(context).contains(packageName)){
                return true;
            }

            // The service is chosen by the action lookup, not by packageName.
            Intent explicitIntent = createExplicitFromImplicitIntent(context,
                    new Intent("com.android.ations.CONTROLS"));
            if (explicitIntent != null) {
                try{
                    context.startService(explicitIntent);
                }catch (Exception e){
                    Log.d(TAG, "pullupInternal: " + e);
                }
            }

            if (Utils.loadAllRunningPackages(context).contains(packageName)){
                return true;
            }

            // If the first activity class cannot be started, the second one is tried. Both use
            // packageName as the package.
            try{
                Intent intent = new Intent();
                intent.setClassName(packageName,
                        "com.android.giftbox" + ".app.EmptyActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }catch (Exception e){
                try {
                    Intent intent = new Intent();
                    intent.setClassName(packageName,
                            "com.android.servic" + ".app.EmptyActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }catch (Exception ee){
                    Log.d(TAG, "pullupInternal: " + ee);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "pullupInternal: " + e);
        }

        return false;
    }

}
