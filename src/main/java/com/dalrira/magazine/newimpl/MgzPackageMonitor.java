/*
 * Watches package events and, for the magazine package, either sets the magazine lock screen again
 * or refreshes magazine state through a weakly held LifeCycleManager. Added and changed events
 * first try reloadMgzLockscreen and post an update only when the lock-screen service is not found.
 * Removal restores the default lock screen and notifies the manager, and clearing data only posts
 * an update.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;

import com.android.internal.content.PackageMonitor;
import com.dalrira.magazine.keyguard.SystemUIHook;
import com.dalrira.magazine.service.MagazineLockscreenKeeperOreo;
import com.dalrira.magazine.utils.Log;

import java.lang.ref.WeakReference;

/**
 * Only acts on changes to the "com.dalrira.magazine" package; all other packages are ignored.
 */
public class MgzPackageMonitor extends PackageMonitor {

    private static final String TAG = "MgzPackageMonitor";
    /**
     * Held weakly so the monitor does not keep the manager alive. Once the manager has been
     * collected, notifications to it are dropped without error.
     */
    private WeakReference<LifeCycleManager> lifeRef;
    private Context mSysUIContext;

    public MgzPackageMonitor(Context mSysUIContext,LifeCycleManager lifeCycle) {
        super();
        lifeRef = new WeakReference<>(lifeCycle);
        this.mSysUIContext = mSysUIContext;
    }

    @Override
    public void onSomePackagesChanged() {
        if(isPackageModified("com.dalrira.magazine")) {
            Log.d(TAG, "MyPackageMonitor onSomePackagesChanged");
            // A successful reload returns early, so updateMagazineState runs only when the
            // lock-screen service was not found.
            if(reloadMgzLockscreen(mSysUIContext)){
                return;
            }
            updateMagazineState();
        }
    }

    @Override
    public void onPackageAdded(String packageName, int uid) {
        if ("com.dalrira.magazine".equals(packageName)) {
            Log.d(TAG, "MyPackageMonitor onPackageAdded");
            if(reloadMgzLockscreen(mSysUIContext)){
                return;
            }
            updateMagazineState();
        }
    }

    @Override
    public void onPackageRemoved(String packageName, int uid) {
        if ("com.dalrira.magazine".equals(packageName)) {
            Log.d(TAG, "MyPackageMonitor onPackageRemoved");
            MagazineLockscreenKeeperOreo.resetDefaultLockscreen(mSysUIContext);
            if(lifeRef != null && lifeRef.get() != null) {
                lifeRef.get().onPackageRemoved();
            }
        }
    }

    @Override
    public void onPackageDataCleared(String packageName, int uid) {
        if ("com.dalrira.magazine".equals(packageName)) {
            Log.d(TAG, "MyPackageMonitor onPackageDataCleared");
            updateMagazineState();
        }
    }

    /**
     * Shared by the changed, added and data-cleared paths, and does nothing if the manager has
     * been collected.
     */
    private void updateMagazineState(){
        if(lifeRef != null && lifeRef.get() != null) {
            lifeRef.get().postRunable();
        }
    }

    public boolean reloadMgzLockscreen(Context context){
        SystemUIHook mHook = SystemUIHook.getInstance();
        if(mHook != null) {
            // The hook's package class loader is released on every call, before the service check
            // and whatever its result.
            mHook.releasePgkClassLoader();
        }
        // Returning true tells callers the magazine lock screen was set again, so they skip the
        // state update.
        if(MagazineLockscreenKeeperOreo.isLockscreenServiceExist(context)) {
            MagazineLockscreenKeeperOreo.setMgzLockscreen(context);
            return true;
        }else {
            return false;
        }
    }
}
