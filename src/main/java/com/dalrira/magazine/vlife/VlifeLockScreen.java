/*
 * Loads a lock engine class from another installed package and adapts what it returns to
 * IDynamicView. One shared instance is handed out; obtainDynamicView first runs init, then
 * reflectively asks the engine for a view handler and wraps it in a proxy. Failures are logged and
 * become null results.
 */
package com.dalrira.magazine.vlife;

import android.content.Context;

import com.dalrira.magazine.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class VlifeLockScreen implements ILockScreen {

    private static final boolean DEBUG = true;
    private static final String TAG = "VlifeLockScreen";

    private static Class<?> vlifeLockClass;
    private static Object vlifeLockInstance;
    
    private static ILockScreen lockScreen = new VlifeLockScreen();
    
    private VlifeLockScreen() {}
    
    public static ILockScreen getLockScreenInstance() {
        return lockScreen;
    }

    private synchronized void init(Context context) {
        Log.i(TAG, "init context = {}"+context);
        // A failed load leaves the instance null, so the next call tries again.
        if (vlifeLockInstance == null) {
            initClassLoader(context);
            reflectVlifeMethod("init" , context , Context.class);
        }
    }
    
    @Override
    public IDynamicView obtainDynamicView(Context context) {
        Log.i(TAG, "obtainDynamicView");
        init(context);
        IDynamicView dynamicView = null;
        Object result = reflectVlifeMethod("obtainDynamicView" ,
                context , Context.class);
        // Any other result, including null after a reflection failure, makes this method return
        // null.
        if (result instanceof InvocationHandler) {
            // Every IDynamicView call on the proxy is routed to the engine's handler.
            dynamicView = (IDynamicView) Proxy.newProxyInstance(VlifeLockScreen.class.getClassLoader(),
                    new Class[] { IDynamicView.class }, (InvocationHandler)result);
            if (dynamicView == null ) {
                Log.d(TAG, " dynamicView is null ! ");
            }
        }
        return dynamicView;
    }

    private void initClassLoader(Context context) {
        try {
            Context lockScreenContext = context.createPackageContext(
                    packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader cl = lockScreenContext.getClassLoader();
            vlifeLockClass = cl.loadClass(className);
            vlifeLockInstance = vlifeLockClass.newInstance();
        } catch (Exception e) {
            Log.w(TAG, "Exception "+e);
        }
    }
    
    
    private Object reflectVlifeMethod(String methodName , Object object , Class type) {
        Object result = null;
        try {
            // Looks up a public method taking exactly one parameter of type; if loading failed,
            // vlifeLockClass is null and the resulting exception is logged, giving null.
            Method obtainDynamicViewMethod = vlifeLockClass.getMethod(methodName, type);
            result = obtainDynamicViewMethod.invoke(vlifeLockInstance, object);
        } catch (Exception e) {
            Log.w(TAG, "Exception " +e);
        }
        return result;
    }
}
