/*
 * Starts and stops the UI plugin: init sets up the request library, layout constants, URL factory
 * and player SDK in that order, and close shuts the player SDK down.
 */
package com.valsaro.ui_plugin.api;

import android.content.Context;

import com.android.sohu.sdk.common.toolbox.PackageUtils;
import com.sohu.lib.net.request.RequestManager;
import com.valsaro.api.SohuPlayerSDK;
import com.valsaro.ui_plugin.net.URLFactory;
import com.valsaro.ui_plugin.utils.LayoutConstants;

/**
 * Ui plugin的初始化接口
 * 
 */
public class UiPluginInit {

    /**
     * ui plugin的初始化入口
     * 
     */
    public static void init(Context context) {
        // A null context makes init do nothing.
        if (context != null) {
            String curName = PackageUtils.getCurProcessName(context);
            String packageName = context.getPackageName();
            // Setup runs only when the current process name equals the package name, so other
            // processes of the app skip it.
            if (packageName.equals(curName)) { // 如果在主进程
                RequestManager.initiate(context); // 初始化request库
                LayoutConstants.reInitLayoutConstants(context); // 强制初始化一遍
                URLFactory.init(context); // Url的初始方法
                SohuPlayerSDK.init(context);
            }
        }
    }

    /**
     * 关闭事件
     * 
     */
    public static void close() {
        // Only the player SDK is closed; the other parts set up in init are left as they are.
        SohuPlayerSDK.close();
    }
}
