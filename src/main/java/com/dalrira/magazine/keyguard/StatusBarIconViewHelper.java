/*
 * Wraps a status bar icon view object and sets its image through a setImageDrawable method looked
 * up on that object's superclass. Each call is posted to a main-looper handler, so it runs later
 * on the UI thread and failures are only logged.
 */
package com.dalrira.magazine.keyguard;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Method;

public class StatusBarIconViewHelper extends ReflectObjectHelper {
    private static final String TAG = "StatusBarIconViewHelper";
    private Method mSetImageDrawableMethod = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public StatusBarIconViewHelper(Object obj) {
        super(obj);
        // Only the direct superclass is searched, not the runtime class; if there is none, the
        // handle stays null.
        Class<?> baseClass = mObject.getClass().getSuperclass();
        if(baseClass != null) {
            mSetImageDrawableMethod = getMethod(baseClass, "setImageDrawable", Drawable.class);
        }
    }

    /**
     * Returns at once, and the drawable is applied later; calls made one after another run on the
     * main thread in the order they were posted.
     */
    public void setImageDrawable(final Drawable drawable) {
        if(mSetImageDrawableMethod == null) {
            Log.e(TAG, "mSetImageDrawableMethod is null");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSetImageDrawableMethod.invoke(mObject, drawable);
                    Log.e(TAG, "setImageDrawable");
                } catch (Exception e) {
                    Log.e(TAG, "setImageDrawable Exception:" + e);
                }
            }
        });
    }
}
