/*
 * Lifecycle of a lockscreen component, adding create, show, hide and destroy to outer events.
 */
package com.dalrira.magazine.lockscreen;

import com.dalrira.magazine.newimpl.IOuterEvent;

public interface LockscreenLifecycle extends IOuterEvent {
    void onCreate();
    void onShow(boolean flag);
    void onHide(boolean flag);
    void onDestroy();
}
