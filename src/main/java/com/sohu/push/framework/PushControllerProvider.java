/*
 * Singleton that picks the push controller from the manifest. It asks PackageManager whether
 * SohuNewsService is declared in this app, and returns a ServicePushController if so or a
 * NoopPushController if not. Every getController call checks again and builds a new controller.
 */
package com.sohu.push.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sohu.news.mp.sp.SohuNewsService;

/**
 * 
 * Description: 推送控制类提供者：manifest中声明了推送Service时用ServicePushController，否则用NoopPushController
 * 
 */
public class PushControllerProvider {

    private static PushControllerProvider sProvider;
    private Context mContext;

    private PushControllerProvider() {
    }

    /**
     * Every call replaces the stored context with the caller's application context.
     */
    public synchronized static PushControllerProvider getInstance(Context context) {
        if (sProvider == null) {
            sProvider = new PushControllerProvider();
        }
        sProvider.mContext = context.getApplicationContext();
        return sProvider;
    }

    public PushController getController() {
        try {
            // Flags 0: only whether the service is declared matters, and NameNotFoundException is
            // the "not declared" answer.
            mContext.getPackageManager().getServiceInfo(new ComponentName(mContext, SohuNewsService.class), 0);
            return new ServicePushController(mContext);
        } catch (PackageManager.NameNotFoundException e) {
            return new NoopPushController(mContext);
        }
    }
}
