package com.sohu.plugin.demo;

import android.content.Intent;
import android.os.Bundle;

import com.sohu.android.plugin.app.PluginActivity;

/**
 * Stand-in demo plugin's activity: shows its layout from the plugin's resources and keeps the intents it got.
 */
public class DemoActivity extends PluginActivity {

    public Intent newIntent;
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
