/*
 * The phone's part for PackageMonitor under Robolectric: on SDK 35 PackageMonitor.register asks the
 * package manager for a package-monitor callback, which Robolectric does not support. Here, as on
 * older platforms, the monitor is registered as a receiver of the package broadcasts instead.
 */
package com.dalrira.magazine.standin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PackageMonitor.class, isInAndroidSdk = false)
public class ShadowPackageMonitor {
    @RealObject
    private PackageMonitor mMonitor;

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
        if (ReflectionHelpers.getField(mMonitor, "mRegisteredContext") != null) {
            throw new IllegalStateException("Already registered");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addDataScheme("package");
        context.registerReceiver(mMonitor, filter, null, handler);
        ReflectionHelpers.setField(mMonitor, "mRegisteredContext", context);
        ReflectionHelpers.setField(mMonitor, "mRegisteredHandler", handler);
    }

    @Implementation
    protected void unregister() {
        Context context = ReflectionHelpers.getField(mMonitor, "mRegisteredContext");
        if (context == null) {
            throw new IllegalStateException("Not registered");
        }
        context.unregisterReceiver(mMonitor);
        ReflectionHelpers.setField(mMonitor, "mRegisteredContext", null);
    }
}
