/*
 * Gives reflective access to private fields of Window, LayoutInflater, Activity and Application,
 * and to a static init method of a class looked up by name. The static block resolves each member
 * once, each in its own try, so a missing member leaves only its own handle null. The methods then
 * read or write through those handles. The Window and LayoutInflater setters do nothing when their
 * field was not found, but throw a RuntimeException if setting it fails.
 */
package com.sohu.android.plugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Window;

import com.sohu.android.plugin.app.PluginApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
    private static Field fieldWindowContext;
    private static Field fieldLayoutInflaterContext;
    private static Method medthodInitSHFramework;
    private static Field fieldActivityActivityInfo;
    private static Field fieldApplicationLoadedApk;

    static {
        try {
            fieldWindowContext = Window.class.getDeclaredField("mContext");
            fieldWindowContext.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fieldLayoutInflaterContext = LayoutInflater.class.getDeclaredField("mContext");
            fieldLayoutInflaterContext.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getMethod finds only public methods, so no setAccessible is needed; when the class
            // is absent the handle stays null and initSHFramework does nothing.
            medthodInitSHFramework = Class.forName("com.sohu.shfsdk.SHFAssistant").getMethod("init", Context.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failure here is dropped without a stack trace, leaving the handle null.
            fieldActivityActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
            fieldActivityActivityInfo.setAccessible(true);
        } catch (Exception e) {
        }

        // mLoadedApk is looked up only from ICE_CREAM_SANDWICH on; below that the handle stays
        // null and setApplicationLoadedApk skips its work through the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                fieldApplicationLoadedApk = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");
                fieldApplicationLoadedApk.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setWindowContext(Window window, Context context) {
        if (fieldWindowContext != null) {
            try {
                fieldWindowContext.set(window, context);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void setLayoutInflaterContext(LayoutInflater layoutInflater, Context context) {
        if (fieldLayoutInflaterContext != null) {
            try {
                fieldLayoutInflaterContext.set(layoutInflater, context);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void initSHFramework(Context context) {
        if (medthodInitSHFramework != null) {
            try {
                // The receiver is null because init is static; any failure, including one thrown
                // inside init, is rethrown wrapped in a RuntimeException.
                medthodInitSHFramework.invoke(null, context);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void setApplicationLoadedApk(Context application, PluginApplication pluginApplication) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Copies the value read from the host application object onto pluginApplication;
                // any failure is printed and not rethrown.
                fieldApplicationLoadedApk.set(pluginApplication, fieldApplicationLoadedApk.get(application));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ActivityInfo getActivityInfo(Activity activity) {
        ActivityInfo info = null;
        try {
            // Any failure, including a handle that was never resolved, is printed and null is
            // returned.
            info = (ActivityInfo) fieldActivityActivityInfo.get(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static void setActivityInfo(Activity activity, ActivityInfo info) {
        try {
            // Failures are printed and ignored, so the activity keeps its previous info.
            fieldActivityActivityInfo.set(activity, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
