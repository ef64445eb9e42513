package com.sohu.plugin.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.PluginHostFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in demo plugin's fragment: inflates its layout from the plugin's resources and keeps the last intent.
 */
public class DemoFragment extends PluginHostFragment {

    public Intent lastIntent;

    @Override
    public View onPluginCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.demo_fragment, container, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        lastIntent = intent;
    }
}
