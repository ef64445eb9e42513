/*
 * Wake-up receiver that forwards every broadcast it gets to SohuNewsService, unless the stored
 * stopped flag is set.
 */
package com.sohu.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.news.mp.sp.SohuNewsService;
import com.sohu.push.utils.PushStateUtils;

/**
 * 
 * Description: PushService唤醒广播
 * 
 */
public class PushServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushStateUtils.isPushStopped(context)) {
            return;
        }
        // Copies the incoming intent, keeping its action and extras, and points it explicitly at
        // the service.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, SohuNewsService.class);
        context.startService(serviceIntent);
    }
}
