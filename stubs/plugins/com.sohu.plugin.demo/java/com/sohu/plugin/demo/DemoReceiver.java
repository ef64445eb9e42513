/*
 * Adds each received action to the static RECEIVED list, which all instances share.
 */
package com.sohu.plugin.demo;

import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.app.PluginBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in demo plugin's receiver: keeps the actions it received.
 */
public class DemoReceiver extends PluginBroadcastReceiver {

    public static final List<String> RECEIVED = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        RECEIVED.add(intent.getAction());
    }
}
