/*
 * Looks up classes and calls methods by reflection, returning null instead of throwing when a
 * class or method cannot be found or a call fails. The call entry points turn the actual arguments
 * into a parameter-type array with getArgTypes. They take the target class from a class name or
 * else from the receiver's runtime class, and resolve the method through tryGetMethod before
 * making it accessible and invoking it. Static calls pass a null receiver, so every path meets in
 * the general tryInvoke.
 */
package com.dalrira.magazine.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection utils.
 */
public class RU {

    static final String TAG = "BGR-" + RU.class.getSimpleName();
    
    /**
     * When true, the debug lines for a missing method or a failed invocation are not written.
     */
    static final boolean LOG_SILENCE = false;

    /**
     * A null name or a class that cannot be loaded yields null. With a loader, the class is also
     * initialized through that loader; otherwise Class.forName uses the caller's loader.
     */
    public static Class<?> findClass(String classname, ClassLoader loader)
    {
        if (null == classname)
            return null;
        Class<?> clazz;
        try {
            if (null != loader)
                clazz = Class.forName(classname, true, loader);
            else
                clazz = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            clazz = null;
        }
        return clazz;
    }

    public static Context getApplicationContext()
    {
        // Calls the static no-argument currentApplication on ActivityThread. Null comes back if it
        // cannot be found or invoked, and the result is cast unchecked to Context.
        return tryInvokeStaticT("android.app.ActivityThread", "currentApplication");
    }

    public static <T> T tryInvokeStaticT(String classname, String mtdname, Object... args)
    {
        // The cast is unchecked, so a wrong result type fails only where the caller assigns it.
        // With no arguments getArgTypes returns null, which getMethod treats as an empty parameter
        // list.
        return (T) tryInvoke(null, classname, mtdname, null, getArgTypes(args), args);
    }

    /**
     * Wrapper classes map to their primitives so that exact lookup finds methods declared with
     * primitive parameters. For example, an Integer 5 gives int.class and matches a getImei(int).
     * A null argument gives a null entry, which compareParameters later accepts for any
     * non-primitive parameter. A null or empty argument array returns null.
     */
    public static Class<?>[] getArgTypes(Object... args) {

        if (null != args && 0 != args.length) {
            Class<?>[] ret = new Class[args.length];
            for (int i = 0; i < args.length; ++i) {
                if (null == args[i]) {
                    ret[i] = null;
                } else if (args[i].getClass() == Integer.class) {
                    ret[i] = int.class;
                } else if (args[i].getClass() == Boolean.class) {
                    ret[i] = boolean.class;
                } else if (args[i].getClass() == Float.class) {
                    ret[i] = float.class;
                } else if (args[i].getClass() == Double.class) {
                    ret[i] = double.class;
                } else if (args[i].getClass() == Long.class) {
                    ret[i] = long.class;
                } else if (args[i].getClass() == Character.class) {
                    ret[i] = char.class;
                } else if (args[i].getClass() == Byte.class) {
                    ret[i] = byte.class;
                } else if (args[i].getClass() == Void.class) {
                    ret[i] = void.class;
                } else if (args[i].getClass() == Short.class) {
                    ret[i] = short.class;
                } else {
                    ret[i] = args[i].getClass();
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * pc holds the declared parameter types and ts the argument types. A declared type matches
     * when it is assignable from the argument type, so a String argument fits an Object parameter.
     * A null argument type matches only a reference parameter.
     */
    private static boolean compareParameters(Class<?>[] pc, Class<?>[] ts) {
        if (null == pc && null == ts) {
            return true;
        } else if (null == pc || null == ts) {
            return false;
        } else if (pc.length != ts.length) {
            return false;
        } else {
            for (int i = 0; i < pc.length; ++i) {
                Class<?> p = pc[i];
                Class<?> t = ts[i];
                if (null == t) {
                    if (p.isPrimitive()) {
                        return false;
                    }
                } else {
                    if (!p.isAssignableFrom(t)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public static <T> T tryInvokeT(Object object, String mtdname, Object... args)
            throws NullPointerException {
        return (T) tryInvoke(object, mtdname, args);
    }

    /**
     * The class comes only from the receiver's runtime type, so a null receiver returns null
     * straight away.
     */
    public static Object tryInvoke(Object object, String mtdname, Object... args) {
        if (null == object)
            return null;
        return tryInvoke(null, null, mtdname, object, getArgTypes(args), args);
    }

    /**
     * A resolvable classname takes precedence over the receiver's class. cpv drives the method
     * lookup, while args are what is passed to the call. Null is also the result of a void method,
     * so callers cannot tell that case from a failure.
     */
    public static Object tryInvoke(
            ClassLoader loader, String classname, String mtdname,
            Object object, Class<?>[] cpv, Object... args) {

        Class<?> clazz = null;

        if (null != classname) {
            clazz = findClass(classname, loader);
        }

        if (null == clazz && null != object) {
            clazz = object.getClass();
        }

        Method mtd = tryGetMethod(clazz, mtdname, cpv);
        if (null == mtd) {
            if (!LOG_SILENCE)android.util.Log.d(TAG, "can not find method " + mtdname + ": " + classname + "/" + clazz);
            return null;
        } else {
            try {
                // Needed for non-public methods found through getDeclaredMethod or
                // getDeclaredMethods.
                mtd.setAccessible(true);
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException and
                // are only printed here. An IllegalArgumentException from mismatched arguments is
                // not caught and reaches the caller.
                return mtd.invoke(object, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            if (!LOG_SILENCE) android.util.Log.d(TAG, "fail to invoke " + mtdname + ": " + classname + "/" + clazz);
            return null;
        }
    }

    /**
     * Search order: first a public method, inherited ones included, with exactly these types.
     * Then, for each class up the superclass chain, an exact declared match, and failing that the
     * first declared method with this name whose parameters pass compareParameters. A null class
     * or name returns null.
     */
    public static Method tryGetMethod(Class<?> clazz, String mtdname, Class<?>[] cpv) {
        if (null != clazz && null != mtdname) {
            Method mtd = null;
            Class<?> clazzTmp;
            try {
                mtd = clazz.getMethod(mtdname, cpv);
            } catch (NoSuchMethodException e) {
                clazzTmp = clazz;
                while (null != clazzTmp) {
                    try {
                        mtd = clazzTmp.getDeclaredMethod(mtdname, cpv);
                        return mtd;
                    } catch (NoSuchMethodException e1) {
                        Method[] mtds = clazzTmp.getDeclaredMethods();
                        for (Method m : mtds) {
                            if (mtdname.equals(m.getName())) {
                                Class<?>[] paramcs = m.getParameterTypes();
                                if (compareParameters(paramcs, cpv)) {
                                    mtd = m;
                                    return mtd;
                                }
                            }
                        }
                    }
                    // After Object the superclass is null, the loop ends and null is returned.
                    clazzTmp = clazzTmp.getSuperclass();
                }
            }
            return mtd;
        } else {
            return null;
        }
    }

}
