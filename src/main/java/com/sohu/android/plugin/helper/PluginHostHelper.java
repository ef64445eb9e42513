/*
 * Entry points the host uses to start, bind and unbind components inside a named plugin. Each
 * start method posts a task to PluginHandlerThread's default handler and returns at once. The task
 * loads the plugin through the shared SHPluginMananger, asks the loader for a proxy intent, falls
 * back to the caller's intent when none is returned, and then makes the normal platform call.
 * Binding and unbinding instead go through initPluginInBackground and use the plugin's base
 * context with the caller's intent, and results reach callers only through the optional callback
 * interfaces.
 */
package com.sohu.android.plugin.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;

import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * 插件外部使用的接口
 */
public class PluginHostHelper {

    /**
     * 启动插件Activity
     *
     * @param pluginName 插件名
     * @param intent     原始Intent（需要启动插件Activity的Intent）
     */
    public static void startPluginActivity(final Context context, final String pluginName, final Intent intent) {
        // The launch happens on the handler's thread after loadPlugin returns, so the caller is
        // not blocked by plugin loading and is not told when the activity starts.
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                SHPluginLoader plugin = SHPluginMananger.sharedInstance(context).loadPlugin(pluginName);
                // A null proxy intent means the loader supplies no replacement, and the original
                // intent is started as it is.
                Intent proxyIntent = plugin.getProxyActivityIntent(intent);
                if (proxyIntent == null) {
                    proxyIntent = intent;
                }
                context.startActivity(proxyIntent);
            }
        });
    }

    /**
     * 启动插件Activity并等待结果
     *
     * @param activity    Activity
     * @param pluginName  插件名
     * @param intent      原始Intent（需要启动插件Activity的Intent）
     * @param requestCode requestCode
     */
    public static void startPluginActivityForResult(final Activity activity, final String pluginName,
                                                    final Intent intent, final int requestCode) {
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                SHPluginLoader plugin = SHPluginMananger.sharedInstance(activity).loadPlugin(pluginName);
                Intent proxyIntent = plugin.getProxyActivityIntent(intent);
                if (proxyIntent == null) {
                    proxyIntent = intent;
                }
                // Called on the given activity, so the result arrives in that activity's
                // onActivityResult with requestCode.
                activity.startActivityForResult(proxyIntent, requestCode);
            }
        });
    }

    /**
     * 启动插件Activity
     *
     * @param pluginName 插件名
     * @param intent     原始Intent（需要启动插件Activity的Intent）
     */
    public static void startPluginActivity(final Fragment fragment, final String pluginName,
                                           final Intent intent, final int requestCode) {

        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                // fragment.getActivity() is read when the task runs, not when it is posted, and
                // that activity supplies the context for the plugin manager.
                SHPluginLoader plugin = SHPluginMananger.sharedInstance(fragment.getActivity()).loadPlugin(pluginName);
                Intent proxyIntent = plugin.getProxyActivityIntent(intent);
                if (proxyIntent == null) {
                    proxyIntent = intent;
                }
                fragment.startActivity(proxyIntent);
            }
        });

    }

    /**
     * 启动插件Activity
     *
     * @param pluginName  插件名
     * @param intent      原始Intent（需要启动插件Activity的Intent）
     * @param requestCode requestCode
     */
    public static void startPluginActivityForResult(final Fragment fragment, final String pluginName,
                                                    final Intent intent, final int requestCode) {

        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                SHPluginLoader plugin = SHPluginMananger.sharedInstance(fragment.getActivity()).loadPlugin(pluginName);
                Intent proxyIntent = plugin.getProxyActivityIntent(intent);
                if (proxyIntent == null) {
                    proxyIntent = intent;
                }
                // The result is delivered to the fragment's onActivityResult with requestCode.
                fragment.startActivityForResult(proxyIntent, requestCode);
            }
        });
    }

    /**
     * 启动插件Service
     *
     * @param context  上下文
     * @param intent   原始Intent（需要启动插件Service的Intent）
     * @param callback 启动结果的回调
     */
    public static void startPluginService(final Context context, final String pluginName,
                                          final Intent intent,
                                          final StartPluginServiceFeatureResult callback) {
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                SHPluginLoader plugin = SHPluginMananger.sharedInstance(context).loadPlugin(pluginName);
                // Services use the loader's proxy service intent, with the same fallback to the
                // original intent as activities.
                Intent proxyIntent = plugin.getProxyServiceIntent(intent);
                if (proxyIntent == null) {
                    proxyIntent = intent;
                }
                // startService returns the started component, or null when no matching service is
                // found; callback receives this value on the handler's thread.
                ComponentName cn = context.startService(proxyIntent);
                if (callback != null) {
                    callback.onResult(cn);
                }

            }
        });
    }

    /**
     * 绑定插件Service
     *
     * @param intent       原始Intent（需要绑定插件Service的Intent）
     * @param conn         绑定结果的回调
     * @param flags        flags
     * @param callback     返回绑定的结果
     */
    public static void bindPluginService(final Context context, final String pluginName, final Intent intent,
                                         final ServiceConnection conn,
                                         final int flags, final BindPluginServiceFeatureResult callback) {
        // Waits for the plugin to be initialized, then binds through the plugin's base context
        // rather than the caller's, using the original intent; callback receives bindService's
        // boolean result.
        SHPluginMananger.sharedInstance(context).initPluginInBackground(pluginName, new SHPluginMananger.InitPluginFeatureResult() {
            @Override
            public void onPluginLoaded(SHPluginLoader loader) {
                boolean result = loader.getPluginBaseContext().bindService(intent, conn, flags);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * 解绑插件Service
     *
     * @param pluginName   插件名
     * @param conn         绑定结果的回调
     */
    public static void unbindPluginService(final Context context, final String pluginName,final ServiceConnection conn) {
        // Unbinds through the same plugin base context used for binding; conn must be the object
        // passed to bindPluginService, since the platform matches connections by identity.
        SHPluginMananger.sharedInstance(context).initPluginInBackground(pluginName, new SHPluginMananger.InitPluginFeatureResult() {
            @Override
            public void onPluginLoaded(SHPluginLoader loader) {
                loader.getPluginBaseContext().unbindService(conn);
            }
        });
    }


    /**
     * Callback for startPluginService; cn is null when the service could not be found.
     */
    public interface StartPluginServiceFeatureResult {
        void onResult(ComponentName cn);
    }

    /**
     * Callback for bindPluginService; result is true when bindService reported success.
     */
    public interface BindPluginServiceFeatureResult {
        void onResult(boolean result);
    }
}
