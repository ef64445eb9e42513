/*
 * Static helpers that plugin code uses to turn a plugin context or plugin resource id into the
 * host's equivalent. Each method first checks whether it is running inside a plugin, through a
 * PluginContext or through a loader found for the calling class. If it is not, it returns its
 * input unchanged.
 */
package com.sohu.android.plugin.helper;

import android.content.Context;

import com.sohu.android.plugin.content.PluginContext;
import com.sohu.android.plugin.internal.SHPluginLoader;

// 插件内部使用的帮助函数，实际宿主功能的封装
public class PluginHelper {

    /**
     * A PluginContext yields the host application context through its plugin loader; any other
     * context is returned as given.
     */
    public static Context getHostContext(Context context) {
        if (context instanceof PluginContext) {
            return ((PluginContext) context).getPluginLoader().getHostApplicationContext();
        } else {
            return context;
        }
    }

    public static String getHostPackageName(Context context) {
        if (context instanceof PluginContext) {
            return ((PluginContext) context).getHostPackageName();
        } else {
            return context.getPackageName();
        }
    }

    /**
     * Looks up the loader for callClass, and with none the id is returned unchanged. The methods
     * below follow the same pattern for animations, styles, ids, drawables and any named resource
     * type.
     */
    public static int getHostLayoutId(Class<?> callClass, int layoutId) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostLayoutId(layoutId) : layoutId;
    }

    public static int getHostAnimId(Class<?> callClass, int id) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostAnimId(id) : id;
    }

    public static int getHostStyleId(Class<?> callClass, int id) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostStyleId(id) : id;
    }

    public static int getHostId(Class<?> callClass, int id) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostId(id) : id;
    }

    public static int getHostDrawableId(Class<?> callClass, int id) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostDrawableId(id) : id;
    }

    public static int getHostResourceId(Class<?> callClass, String type, int pluginResourceId) {
        SHPluginLoader loader = SHPluginLoader.getPluginLoader(callClass);
        return loader != null ? loader.getHostResourceId(type, pluginResourceId) : pluginResourceId;
    }
}
