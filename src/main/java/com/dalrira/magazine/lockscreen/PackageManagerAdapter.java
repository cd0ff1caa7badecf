package com.dalrira.magazine.lockscreen;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

/**
 * Package lookups for WidgetLifecycleManager, kept behind one class so they can be replaced.
 * The per-user lookup goes to the system package service; the others answer for the context's
 * user.
 */
public class PackageManagerAdapter {

    private final PackageManager mPackageManager;
    private IPackageManager mIPackageManager;

    public PackageManagerAdapter(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public ServiceInfo getServiceInfo(ComponentName component, int flags)
            throws PackageManager.NameNotFoundException {
        return mPackageManager.getServiceInfo(component, flags);
    }

    /**
     * Returns null when the component does not exist for that user.
     */
    public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId)
            throws RemoteException {
        if (mIPackageManager == null) {
            mIPackageManager = AppGlobals.getPackageManager();
        }
        return mIPackageManager.getServiceInfo(component, flags, userId);
    }

    public PackageInfo getPackageInfoAsUser(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return mPackageManager.getPackageInfo(packageName, flags);
    }
}
