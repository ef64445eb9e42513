/*
 * Adds each lifecycle call to the static CALLS list and returns the one shared BINDER from every
 * onBind.
 */
package com.sohu.plugin.demo;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sohu.android.plugin.app.PluginService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in demo plugin's service: records its lifecycle calls and hands out one binder.
 */
public class DemoService extends PluginService {

    public static final List<String> CALLS = new ArrayList<String>();
    public static final IBinder BINDER = new Binder();

    @Override
    public void onCreate() {
        CALLS.add("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CALLS.add("onStartCommand " + intent.getAction());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        CALLS.add("onBind");
        return BINDER;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CALLS.add("onUnbind");
        return false;
    }

    @Override
    public void onDestroy() {
        CALLS.add("onDestroy");
    }
}
