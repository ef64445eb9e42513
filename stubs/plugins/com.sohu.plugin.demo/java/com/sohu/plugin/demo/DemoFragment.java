package com.sohu.plugin.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.PluginHostFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.android.plugin.content.PluginContextThemeWrapper;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * Stand-in demo plugin's fragment: inflates its layout from the plugin's resources and keeps the last intent.
 * On a device its class loader names its plugin; on the JVM its class comes from the class path, so it takes
 * its plugin's context by name.
 */
public class DemoFragment extends PluginHostFragment {

    public Intent lastIntent;

    @Override
    public View onPluginCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.cloneInContext(getPluginContext()).inflate(R.layout.demo_fragment, container, false);
    }

    @Override
    public Context getPluginContext() {
        Context context = super.getPluginContext();
        if (context == getActivity()) {
            context = new PluginContextThemeWrapper(SHPluginMananger.sharedInstance(getActivity())
                    .loadPlugin("com.sohu.plugin.demo").getPluginBaseContext(), getThemeResId());
        }
        return context;
    }

    @Override
    public void onNewIntent(Intent intent) {
        lastIntent = intent;
    }
}
