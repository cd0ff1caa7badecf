/*
 * Declares what a lockscreen host offers other components: its context, bitmap, widget host and
 * current image URL, unlocking, launching activities or runnables while dismissing the keyguard,
 * screen and showing state, and user-activity reporting. A nested listener interface carries
 * bitmap-change callbacks.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.newimpl.IMagazine;

public interface LockscreenInterface {
    Context getContext();

    IMagazine findMgz();

    Bitmap getLockscreenBitmap();

    void unlock(int authType);

    void startActivityDismissingKeyguard(Intent intent);

    void startRunnableDismissingKeyguard(Runnable runnable);

    void launchActivity(Intent intent, Runnable runnable);

    void launchActivity(Intent intent);

    void onNotificationCountChanged();


    LockscreenWidgetHost getWidgetHost();

    interface OnLockscreenBitmapChangedListener {
        void onLockscreenBitmapChanged();
    }

    String getCurrentImageUrl();

    boolean isScreenOn();

    boolean isShowing();

    void userActivity();

}
