/*
 * Stands in for SystemUI's com.android.systemui.keyguard.KeyguardViewMediator, the part of the host that
 * brings the keyguard up (handleShow) and resets it when the screen goes off (handleReset), each time
 * showing the magazine plug-in. The plug-in reads these frames off the call stack
 * (KeyguardRootView.showBecauseOfSleep) to tell a show because of sleep.
 */
package com.android.systemui.keyguard;

import android.os.Message;

import java.lang.reflect.Method;

public class KeyguardViewMediator {
    private static final int MSG_W2F_SHOW = 14;

    private final Object mPlugin;
    private final Method mWrapperCall;

    public KeyguardViewMediator(Object plugin) throws NoSuchMethodException {
        mPlugin = plugin;
        mWrapperCall = plugin.getClass().getMethod("onWrapperCall", Message.class);
    }

    public void handleShow() throws Exception {
        mWrapperCall.invoke(mPlugin, Message.obtain(null, MSG_W2F_SHOW));
    }

    public void handleReset() throws Exception {
        mWrapperCall.invoke(mPlugin, Message.obtain(null, MSG_W2F_SHOW));
    }
}
