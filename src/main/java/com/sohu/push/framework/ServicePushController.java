/*
 * Turns each push request into a startService call on SohuNewsService, using the context given at
 * construction. Start, stop and configure differ only in the intent action, and any bundle travels
 * as intent extras.
 */
package com.sohu.push.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sohu.news.mp.sp.SohuNewsService;

/**
 * 
 * Description: Service推送控制类
 * 
 */
public class ServicePushController implements PushController {

    private Context context;

    ServicePushController(Context context) {
        this.context = context;
    }

    @Override
    public void startWork(Bundle bundle) {
        Intent intent = new Intent(context, SohuNewsService.class);
        intent.setAction("com.sohu.push.action.SERVICE_START");
        // A null bundle is skipped, so the service still gets a plain start intent.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startService(intent);
        Log.d("SOHUPUSH", "startWork with bundle:" + bundle);
    }

    @Override
    public void stopWork(Bundle bundle) {
        Intent intent = new Intent(context, SohuNewsService.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction("com.sohu.push.action.SERVICE_STOP");
        // Stopping also goes through startService, so the service itself must act on the stop
        // action.
        context.startService(intent);
        Log.d("SOHUPUSH", "stopWork");
    }

    @Override
    public void config(Bundle bundle) {
        Intent intent = new Intent(context, SohuNewsService.class);
        intent.setAction("com.sohu.push.action.SERVICE_CONF");
        intent.putExtras(bundle);
        context.startService(intent);
        Log.d("SOHUPUSH", "config:" + bundle);
    }

    @Override
    public void stopWork() {
        // Delegates with a null bundle, giving a stop intent without extras.
        stopWork(null);
    }

}
