/*
 * Wraps a lockscreen service class that is loaded by name at runtime and reached only through
 * reflection. The first onInit resolves the class, first through the caller's class loader and
 * then through the theme package's code, creates one instance and looks up its methods. After
 * that, each public method forwards to the matching cached Method, logs any failure and returns
 * false, null or nothing in its place. A version given to checkVersion before the methods are
 * resolved is remembered and checked again against the loaded class during onInit.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.Log;

import java.lang.reflect.Method;

public class ZookingLockscreenServiceHelper {
	private static String TAG = "ZookingLockscreenServiceHelper";
	private static boolean DEBUG = true;
	private static String ZOOKING_SERVICE_CLASS_NAME = "com.zookingsoft.framework.lockscreen.load.ZookingLockscreenService";

	private Object mInterface;
	private Method mOnInitMethod;
	private Method mOnWrapperCallMethod;
	private Method mCheckVersionMethod;
	private Method mOnWrapperMsgMethod;
	private Method mSetAppTagMethod;
	private Method mSetChannelMethod;
	/**
	 * Version accepted by checkVersion before the service methods were resolved; onInit
	 * re-validates it once they are.
	 */
	private Integer mVersion;
	
	/**
     * Convenience for {@link Class#getDeclaredMethod(String, Class[])} that is forgiving to missing methods.
     */
    public static Method getMethod(Class<?> inClass, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // Only methods declared on the class itself are found, not inherited ones; a missing
            // one is logged and returned as null, and the forwarders skip a null handle.
            method = inClass.getDeclaredMethod(methodName, parameterTypes);
            // setAccessible lets non-public target methods be invoked as well.
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMethod e:" + e);
        }
        return method;
    }

	/**
	 * Resolves the service class for the current theme package, instantiates it through its
	 * no-argument constructor and caches the six method handles; if the class cannot be loaded
	 * every handle stays null and the forwarders do nothing.
	 */
	private void init(Context context) {
		String themePgkName = MagazineLockscreenKeeper.getThemePackageName(context);
		Class<?> lockScreenServiceClazz = loadClass(context, themePgkName, ZOOKING_SERVICE_CLASS_NAME);
		if (lockScreenServiceClazz != null) {
			try {
				mInterface = lockScreenServiceClazz.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "createInterface e:" + e);
			}
			// Parameter types must match the target signatures exactly, primitives included, or
			// the lookup yields null.
			mCheckVersionMethod = getMethod(lockScreenServiceClazz, "checkVersion", int.class);
			mOnInitMethod = getMethod(lockScreenServiceClazz, "onInit", Context.class, Handler.class, int.class, String.class);
	        mOnWrapperCallMethod = getMethod(lockScreenServiceClazz, "onWrapperCall", Message.class);
	        mOnWrapperMsgMethod = getMethod(lockScreenServiceClazz, "onWrapperMsg", Message.class);
	        mSetAppTagMethod = getMethod(lockScreenServiceClazz, "setAppTag", String.class);
	        mSetChannelMethod = getMethod(lockScreenServiceClazz, "setChannel", String.class);
		}
	}
	
	/**
	 * Tries the caller's own class loader first; only when that fails does it build a context for
	 * packageName with its code included and load from that context's class loader. Returns null
	 * if both attempts fail.
	 */
	private Class<?> loadClass(Context context, String packageName, String className) {
		Class<?> clazz = null;
		try {
			clazz = context.getClassLoader().loadClass(className);
		} catch (Exception e) {
			Log.e(TAG, "loadClass from context e:" + e);
		}
		if (clazz == null) {
			try {
				// CONTEXT_INCLUDE_CODE is what gives the package context a class loader over the
				// other package's code.
				Context pkgContext = context.getApplicationContext().createPackageContext(packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				ClassLoader pkgClassloader = pkgContext.getClassLoader();
				clazz = pkgClassloader.loadClass(className);
			} catch (Exception e) {
				Log.e(TAG, "loadClass from packageContext e:" + e);
				e.printStackTrace();
			}
		}
		return clazz;
	}

	public boolean onInit(Context ctx, Handler blurHandler, int x, String string) {
		if (DEBUG)
			Log.d(TAG, "onInit packageName:" + ctx.getPackageName() + " x:" + x + " string:" + string);

		boolean ret = false;
		// Resolution happens lazily on the first onInit; later calls reuse the cached instance and
		// methods.
		if (mInterface == null) {
			init(ctx);
		}
		
		/* If a version was already set before onInit(), we check now we have a
         * valid api
         */
        if (mVersion != null && !checkVersion(mVersion)) {
            // If the class could not be resolved, checkVersion takes its fallback path and returns
            // true again, so this exception only arises when a loaded service rejects the early
            // version.
            throw new IllegalArgumentException("version "+
                    mVersion + " is not supported");
        }
		
		if (mOnInitMethod != null) {
			try {
				// The cast unboxes the reflected result; an exception from the target, a null
				// result or a non-boolean result is logged and leaves ret false.
				ret = (boolean) mOnInitMethod.invoke(mInterface, ctx, blurHandler, x, string);
			} catch (Exception e) {
				Log.e(TAG, "onInit e:" + e);
			}
		}
		return ret;
	}

	public Object onWrapperCall(Message msg) {
		if (DEBUG)
			Log.d(TAG, "onWrapperCall");

		Object ret = null;
		// Returns the target's result unchanged, or null when the method is missing or the call
		// throws.
		if (mOnWrapperCallMethod != null) {
			try {
				ret = mOnWrapperCallMethod.invoke(mInterface, msg);
			} catch (Exception e) {
				Log.e(TAG, "onWrapperCall e:" + e);
			}
		}
		return ret;
	}
	
	public boolean checkVersion(int version) {
        if (DEBUG)
			Log.d(TAG, "checkVersion version:" + version);
		
        boolean ret = false;
		// Before resolution there is nothing to ask, so the version is stored for onInit and
		// accepted provisionally; after resolution the loaded service decides.
		if (mCheckVersionMethod == null) {
            Log.d(TAG, "checkVersion() called before onInit(), returning true");
            mVersion = version;
			ret = true;
		} else {
			try {
				ret = (boolean) mCheckVersionMethod.invoke(mInterface, version);
			} catch (Exception e) {
				Log.e(TAG, "onInit e:" + e);
			}
		}	
        return ret;
    }
	
	public boolean onWrapperMsg(Message msg) {
		if (DEBUG)
			Log.d(TAG, "onWrapperMsg");
		
		boolean ret = false;
		if (mOnWrapperMsgMethod != null) {
			try {
				ret = (boolean) mOnWrapperMsgMethod.invoke(mInterface, msg);
			} catch (Exception e) {
				Log.e(TAG, "onWrapperMsg e:" + e);
			}
		}
		return ret;
	}
	
    /**
     * Passes the app tag to the loaded lockscreen service.
     */
    public void setAppTag(String appTag) {
        if (DEBUG)
            Log.d(TAG, "setAppTag + appTag:" + appTag);

        // Like the other forwarders, this does nothing until onInit has resolved the method.
        if (mSetAppTagMethod != null) {
            try {
                mSetAppTagMethod.invoke(mInterface, appTag);
            } catch (Exception e) {
                Log.e(TAG, "setAppTag e:" + e);
            }
        }
    }

    /**
     * Passes the publishing channel to the loaded lockscreen service.
     */
    public void setChannel(String channel) {
        if (DEBUG)
            Log.d(TAG, "setChannel channel:" + channel);

        if (mSetChannelMethod != null) {
            try {
                mSetChannelMethod.invoke(mInterface, channel);
            } catch (Exception e) {
                Log.e(TAG, "setChannel e:" + e);
            }
        }
    }
}
