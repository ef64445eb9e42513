/*
 * Resolves Android resource ids from names at run time, mainly by reflection on the nested
 * R$<type> classes of a package. Each typed getter builds the class name from the context's
 * package name and reads the field through getResId. When that yields 0 or less, it falls back to
 * Resources.getIdentifier. Failure is signalled by 0, as with getIdentifier itself, so callers
 * must check for 0.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

public class CPResourceUtil {

    /**
     * <p>
     * Reads the static int field of the given R class, retrying with the lower-case name.
     */
    public static int getResId(Class<?> clazz, String name) {
        // 0 is the not-found value, returned when name is null or when neither field lookup
        // succeeds.
        int resId = 0;
        if (name != null) {
            try {
                // getField finds only public fields; a missing one throws NoSuchFieldException,
                // which the catch turns into the lowercase retry.
                Field field = clazz.getField(name);
                field.setAccessible(true);
                // get(null) reads a static field; an instance field or a non-Integer value throws
                // here and likewise leads to the retry.
                resId = (Integer) field.get(null);
            } catch (Throwable e) {
                try {
                    // For "App_Name" the retry reads field "app_name"; a failure here is swallowed
                    // and leaves resId at 0.
                    String lowerName = name.toLowerCase();
                    Field field = clazz.getField(lowerName);
                    field.setAccessible(true);
                    resId = (Integer) field.get(null);
                } catch (Throwable e1) {
                }
            }
        }
        // The error is logged both when the lookups fail and when the field itself holds 0 or a
        // negative value, but the value is still returned.
        if (resId <= 0) {
            Log.e("ResourceUtils", "resource " + clazz.getName() + "." + name + " not found!");
        }
        return resId;
    }

    /**
     * <p>
     * get the resource identifier from packageName.R
     * @param resName The resource name
     * @param resourceType The resource type such as string, raw, color, etc
     * @param packageName The package name of R
     * @return int
     */
    public static int getIdentifier(String resName, String resourceType, String packageName) {
        int resId = 0;
        try {
            // For package "com.example.app" and type "string" this loads
            // "com.example.app.R$string", the binary name of the nested class R.string.
            String name = packageName + ".R$" + resourceType;
            Class<?> clazz = Class.forName(name);
            resId = getResId(clazz, resName);
        } catch (Exception e) {
            // A package without that R class throws ClassNotFoundException; it is printed and 0 is
            // returned.
            e.printStackTrace();
        }
        return resId;
    }
    
    /**
     * The reflective lookup runs first, and only a result of 0 or less reaches the getIdentifier
     * fallback.
     */
    public static int getBitmapRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$drawable";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            // The fallback lowercases with Locale.ENGLISH, so "Logo" is looked up as "logo" in
            // type "drawable" whatever the device language.
            resId = res.getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", packageName);
        }
        return resId;
    }

    /**
     * This is the same two-step lookup against R$string and type "string"; a null name makes
     * getResId log and return 0, then throws NullPointerException at the fallback's toLowerCase.
     */
    public static int getStringRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$string";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name.toLowerCase(), "string", packageName);
        }
        return resId;
    }

    /**
     * This is the same two-step lookup against R$array and type "array", lowercasing the name for
     * the fallback.
     */
    public static int getStringArrayRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$array";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name.toLowerCase(), "array", packageName);
        }
        return resId;
    }

    /**
     * Layout, style, id and color lookups pass the name to getIdentifier unchanged, so their
     * fallback is case-sensitive, while the reflective step still retries in lowercase.
     */
    public static int getLayoutRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$layout";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name, "layout", packageName);
        }
        return resId;
    }

    /**
     * This follows the same pattern as getLayoutRes, against R$style and type "style".
     */
    public static int getStyleRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$style";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name, "style", packageName);
        }
        return resId;
    }
    
    /**
     * This follows the same pattern as getLayoutRes, against R$id and type "id".
     */
    public static int getIdRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$id";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name, "id", packageName);
        }
        return resId;
    }
    
    /**
     * This follows the same pattern as getLayoutRes, against R$color and type "color".
     */
    public static int getColorRes(Context ctx, String name) {
        String packageName = ctx.getPackageName();
        int resId = 0;
        try {
            String className = packageName + ".R$color";
            Class<?> clazz = Class.forName(className);
            resId = getResId(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resId <= 0) {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(name, "color", packageName);
        }
        return resId;
    }

}
