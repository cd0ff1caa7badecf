/*
 * Names the external package and class that supply the lock engine, and declares the call that
 * yields an IDynamicView.
 */
package com.dalrira.magazine.vlife;

import android.content.Context;

public interface ILockScreen {

    final public static String packageName = "com.vlife.qiku.lock.engine";
    final static public String className = "com.vlife.VlifeLockScreenForQiku";

    public IDynamicView obtainDynamicView(Context context);
}
