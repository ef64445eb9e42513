package com.sohu.plugin.demo;

import com.sohu.android.plugin.app.PluginApplication;

/**
 * Stand-in demo plugin's application: counts its onCreate calls.
 */
public class DemoApplication extends PluginApplication {

    public int created;

    @Override
    public void onCreate() {
        super.onCreate();
        created++;
    }
}
