/*
 * Calls Activity's non-public convertFromTranslucent and convertToTranslucent through reflection,
 * and holds the process-wide right-to-left switch read by the view pager. A static initializer
 * looks up both methods and the nested listener type whose simple name contains
 * TranslucentConversionListener. Errors there are swallowed, and each convert method retries its
 * lookup when its cached method is null. convertActivityToTranslucent passes a dynamic proxy of
 * the listener type, whose handler forwards completion to the drag helper callback's
 * onTranslucentComplete. From SDK 21 on, the method also takes an ActivityOptions argument, which
 * is passed as null.
 */
package com.dalrira.android.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * {@hide}
 */
class QkSwipeBackUtils {
    private static final String TAG = "QkSwipeBack";
    /**
     * When turned off through enableSupportRtl, isLayoutRtl returns false whatever the locale.
     */
    private static boolean layoutRtlEnable = true;

    static void enableSupportRtl(boolean enable) {
        layoutRtlEnable = enable;
    }

    public static boolean isLayoutRtl() {
        // The default locale is read again on each call, so a locale change shows up at the next
        // layout of the pager.
        return layoutRtlEnable
               && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    private QkSwipeBackUtils() {
    }

    private static Method convertFromTranslucentMethod;

    private static Method convertToTranslucentMethod;

    private static Class<?> translucentConversionListenerClazz;

    static {
        try {
            convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucentMethod.setAccessible(true);
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            // There is no break, so if several nested classes match, the last one in the array is
            // kept.
            for (Class<?> claxx : classes) {
                if (claxx.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = claxx;
                }
            }
            // The parameter list must match the SDK level's declaration exactly, or
            // getDeclaredMethod throws and the field stays null.
            if (Build.VERSION.SDK_INT < 21) {
                convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                        translucentConversionListenerClazz);
                convertToTranslucentMethod.setAccessible(true);
            } else {
                convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                        translucentConversionListenerClazz, ActivityOptions.class);
                convertToTranslucentMethod.setAccessible(true);
            }
        } catch (Throwable t) {
        }
    }


    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            // Retries the lookup when the static initializer failed to find the method.
            if (null == convertFromTranslucentMethod) {
                convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
                convertFromTranslucentMethod.setAccessible(true);
            }
            // Any failure, including one thrown inside the invoked method, is swallowed without
            // logging.
            convertFromTranslucentMethod.invoke(activity);
        } catch (Throwable t) {
        }
    }

    /**
     *  @hide
     */
    public static void convertActivityToTranslucent(Activity activity,QkSwipeBackViewDragHelper.Callback mCallback) {
        try {
            // The listener class is searched again only when the method is missing, so a listener
            // class found earlier is reused.
            if (null == convertToTranslucentMethod) {
                Class<?>[] classes = Activity.class.getDeclaredClasses();
                for (Class claxx : classes) {
                    if (claxx.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = claxx;
                    }
                }
                if (Build.VERSION.SDK_INT < 21) {
                    convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                            translucentConversionListenerClazz);
                    convertToTranslucentMethod.setAccessible(true);
                } else {
                    convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                            translucentConversionListenerClazz, ActivityOptions.class);
                    convertToTranslucentMethod.setAccessible(true);
                }
            }
            if(Build.VERSION.SDK_INT < 21) {
                convertToTranslucentMethod.invoke(activity,
                        setTranslucentConversionListener(translucentConversionListenerClazz,mCallback));
            } else {
                Object translucentConversionListener = setTranslucentConversionListener(translucentConversionListenerClazz,mCallback);
                // The trailing null is the ActivityOptions argument.
                convertToTranslucentMethod.invoke(activity, translucentConversionListener, null);
            }
        } catch (Throwable t) {
            // Failures are logged rather than thrown, so the activity simply stays as it was.
            Log.e(TAG,"convertActivityToTranslucent Fail:"+t);
        }
    }

    private static Object setTranslucentConversionListener(Class<?> translucentConversionListenerClazz,QkSwipeBackViewDragHelper.Callback mCallback) {
        Class<?>[] interfaces = new Class[]{translucentConversionListenerClazz};
        // The proxy implements only the listener interface and is defined in that interface's
        // class loader.
        return Proxy.newProxyInstance(translucentConversionListenerClazz.getClassLoader(),
                interfaces, new ProxyTranslucentHandler(mCallback));
    }

    private static class ProxyTranslucentHandler implements InvocationHandler {

        private QkSwipeBackViewDragHelper.Callback mCallback;

        public ProxyTranslucentHandler(QkSwipeBackViewDragHelper.Callback mCallback) {
            this.mCallback = mCallback;
        }

        /**
         * The argument is ignored, and the callback is only told that conversion finished.
         */
        public void onTranslucentConversionComplete(Object drawComplete) {
            if (null != mCallback) {
                mCallback.onTranslucentComplete();
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Calls that carry no arguments return null without reaching the callback.
                if (null == args) {
                    return null;
                }

                // Any other method with arguments also falls through to return null.
                if (method.getName().equals("onTranslucentConversionComplete")) {
                    onTranslucentConversionComplete(args[0]);
                }
            } catch (Exception e) {
                Log.e(TAG, "ProxyTranslucentHandler invoke:" + e);
            }
            return null;
        }
    }
}
