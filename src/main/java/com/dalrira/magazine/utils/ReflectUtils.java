package com.dalrira.magazine.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection over an object or a class: reflect(x).method("m", args).field("f").get().
 * Private and inherited members are reached too. Wrapping a Class works on its static members.
 * Every failure is thrown as ReflectException.
 */
public class ReflectUtils {

    private final Class<?> mType;
    private final Object mObject;

    private ReflectUtils(Class<?> type) {
        mType = type;
        mObject = type;
    }

    private ReflectUtils(Class<?> type, Object object) {
        mType = type;
        mObject = object;
    }

    public static ReflectUtils reflect(Class<?> clazz) {
        return new ReflectUtils(clazz);
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object == null ? Object.class : object.getClass(), object);
    }

    public static ReflectUtils reflect(String className, ClassLoader classLoader) {
        try {
            return reflect(Class.forName(className, true, classLoader));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils reflectString(String className) {
        try {
            return reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    /**
     * Reads the field and wraps its value.
     */
    public ReflectUtils field(String name) {
        try {
            Field field = findField(name);
            Object value = field.get(isStatic(field) ? null : mObject);
            return new ReflectUtils(value == null ? field.getType() : value.getClass(), value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Sets the field and stays on the same object.
     */
    public ReflectUtils field(String name, Object value) {
        try {
            Field field = findField(name);
            field.set(isStatic(field) ? null : mObject, unwrap(value));
            return this;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the method; a void method leaves the wrapper on the same object, any other wraps the
     * result.
     */
    public ReflectUtils method(String name, Object... args) {
        Object[] values = unwrap(args);
        Method method = findMethod(name, values);
        try {
            Object result = method.invoke(isStatic(method) ? null : mObject, values);
            if (method.getReturnType() == void.class) {
                return this;
            }
            return new ReflectUtils(result == null ? method.getReturnType() : result.getClass(), result);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            throw new ReflectException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectException(e.getCause());
        }
    }

    public ReflectUtils newInstance(Object... args) {
        Object[] values = unwrap(args);
        for (Constructor<?> constructor : mType.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), values)) {
                try {
                    Object instance = accessible(constructor).newInstance(values);
                    return new ReflectUtils(mType, instance);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new ReflectException(e);
                } catch (InvocationTargetException e) {
                    throw new ReflectException(e.getCause());
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException("no constructor of " + mType.getName()
                + " for " + values.length + " arguments"));
    }

    private Field findField(String name) {
        Class<?> type = mType;
        while (type != null) {
            try {
                return accessible(type.getDeclaredField(name));
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new ReflectException(new NoSuchFieldException(name + " in " + mType.getName()));
    }

    private Method findMethod(String name, Object[] values) {
        for (Method method : mType.getMethods()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), values)) {
                return accessible(method);
            }
        }
        Class<?> type = mType;
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), values)) {
                    return accessible(method);
                }
            }
            type = type.getSuperclass();
        }
        throw new ReflectException(new NoSuchMethodException(name + " in " + mType.getName()
                + " for " + values.length + " arguments"));
    }

    private static boolean matches(Class<?>[] params, Object[] values) {
        if (params.length != values.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (values[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrapper(params[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private boolean isStatic(java.lang.reflect.Member member) {
        return Modifier.isStatic(member.getModifiers());
    }

    private static <T extends AccessibleObject> T accessible(T object) {
        if (!object.isAccessible()) {
            object.setAccessible(true);
        }
        return object;
    }

    private static Object unwrap(Object value) {
        return value instanceof ReflectUtils ? ((ReflectUtils) value).get() : value;
    }

    private static Object[] unwrap(Object[] args) {
        if (args == null) {
            // a single null passed as the whole varargs array
            return new Object[]{null};
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = unwrap(args[i]);
        }
        return values;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
