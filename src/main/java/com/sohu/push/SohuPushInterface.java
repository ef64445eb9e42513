/*
 * Static entry points for the push feature: each live call asks PushControllerProvider for the
 * controller of the given context and forwards the request and bundle to it. The deprecated
 * methods do nothing or report false.
 */
package com.sohu.push;

import android.content.Context;
import android.os.Bundle;

import com.sohu.push.framework.PushControllerProvider;

/**
 * 
 * Description: 使用SOHUPush对外接口
 * 
 */
public class SohuPushInterface {

    public static void config(Context context, Bundle bundle) {
        PushControllerProvider.getInstance(context).getController().config(bundle);
    }

    /**
     * 是否开启push服务
     * 
     * @param context
     */
    @Deprecated
    public static boolean isEnable(Context context) {
        return false;
    }

    /**
     * 是否显示调试状态数据
     * 
     * @param context
     * @param isDebug
     */
    @Deprecated
    public static void setDebugEnable(Context context, boolean isDebug) {
        // 不操作
    }

    public static void startWork(Context context) {
        // Forwards a null bundle, so the start request carries no extras.
        PushControllerProvider.getInstance(context).getController().startWork(null);
    }

    public static void startWork(Context context, Bundle bundle) {
        PushControllerProvider.getInstance(context).getController().startWork(bundle);
    }

    /**
     * For the controllers shown here this acts the same as stopWork with a null bundle, since
     * ServicePushController delegates to that form and NoopPushController logs the same line.
     */
    public static void stopWork(Context context) {
        PushControllerProvider.getInstance(context).getController().stopWork();
    }

    public static void stopWork(Context context, Bundle bundle) {
        PushControllerProvider.getInstance(context).getController().stopWork(bundle);
    }

}
