/*
 * Mirrors selected resource ids from the platform's hidden com.android.internal.R classes as
 * static int fields, resolved by reflection. Each nested class fills its fields in a static
 * initializer on first use, copying the platform value with the same name or a fallback when the
 * platform lacks it.
 */
package com.dalrira.magazine;

import java.lang.reflect.Field;

public class internalR {
    public static final class dimen {
        public static int status_bar_height;

        static {
            initFields(dimen.class, "dimen");
        }
    }

    public static final class string {
        public static int cancel;
        public static int ok;

        static {
            // When the platform lacks a name, string fields fall back to the given constant rather
            // than -1.
            initFields(string.class, "string", 2131624069);
        }
    }

    public static final class id {
        public static int edit;
        public static int icon;
        public static int line1;
        public static int notification_header;
        public static int profile_badge;
        public static int right_icon;
        public static int status_bar_latest_event_content;
        public static int text;
        public static int time;
        public static int title;

        static {
            initFields(id.class, "id");
        }
    }

    /**
     * Loads com.android.internal.R$type and reads its static int field name. Any failure, such as
     * a missing class or field or blocked access, returns defaultVal.
     */
    public static int getField(String type, String name, int defaultVal) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$" + type);
            Field field = clazz.getDeclaredField(name);
            int result = (int) field.get(null);
            return result;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Sets each int field of the holder to the matching platform value, or -1. The holder object
     * passed to setInt is ignored for static fields.
     */
    private static void initFields(Class<?> sInternalClass, String sInternalName) {
        for (Field field : sInternalClass.getDeclaredFields()) {
            if (field.getType() == int.class) {
                try {
                    field.setInt(sInternalClass, getField(sInternalName, field.getName(), -1));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void initFields(Class<?> sInternalClass, String sInternalName, int defaultVal) {
        for (Field field : sInternalClass.getDeclaredFields()) {
            if (field.getType() == int.class) {
                try {
                    field.setInt(sInternalClass, getField(sInternalName, field.getName(), defaultVal));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
