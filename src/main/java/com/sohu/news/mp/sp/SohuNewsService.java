/*
 * Proxy service that names the plugin component it stands in for, as one shared constant component
 * name returned on each call.
 */
package com.sohu.news.mp.sp;

import android.content.ComponentName;

import com.sohu.android.plugin.app.ProxyService;

/**
 * 
 * Description: 代理到推送插件 PushService 的 Service 组件 [ SohuNewsService.java]
 */
public class SohuNewsService extends ProxyService {

    private static final ComponentName pluginComponentName = new ComponentName(
            "com.sohu.pushsdk", "com.sohu.push.deploy.app.PushService");

    @Override
    public ComponentName getPluginComponentName() {
        return pluginComponentName;
    }
}
