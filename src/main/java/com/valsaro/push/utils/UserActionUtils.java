/*
 * Reports a push-received event to the user-action endpoint. sendPushLog first asks the native
 * DCHelper for a token built from the app version, partner number and uid. It then builds a query
 * holding that token plus device, OS, network, time, channel and SIM fields, and starts it
 * asynchronously through one shared RequestManager. The reply is parsed as V4APIResponseCommon,
 * but both callbacks are empty, so neither success nor failure reaches the caller.
 */
package com.valsaro.push.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.sohu.sdk.common.toolbox.NetworkUtils;
import com.sohu.lib.net.parse.CommonDataParser;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestManager;
import com.sohu.lib.net.request.listener.DefaultDataResponse;
import com.sohu.lib.net.util.ErrorType;
import com.valsaro.push.constant.UrlConstants;
import com.valsaro.push.deviceinfo.DeviceConstants;
import com.valsaro.push.jni.DCHelper;
import com.valsaro.push.net.V4APIResponseCommon;

import java.net.URLEncoder;

/**
 * 用户行为工具类
 * 
 */
public class UserActionUtils {

    // 收到push的参数
    private static final int ACTIONID_PUSH_RECEIVED = 21027;

    // 点击push的参数
    private static final int ACTIONID_PUSH_CLICKED = 21028;

    /**
     * One RequestManager instance is shared by every call of sendPushLog.
     */
    private static final RequestManager mRequestManager = new RequestManager();

    /**
     * 发送收到推送的log
     * 
     * @param context
     */
    public static void sendPushLog(Context context) {
        // Tag 6 and version 1 are passed as fixed numbers; the returned token goes out as the tkey
        // parameter.
        String tkey = DCHelper.nativeGetKey(6,
                1, DeviceConstants.getInstance()
                        .getAppVersion(context), DeviceConstants.getInstance()
                        .getPartnerNo(context), DeviceConstants.getInstance()
                        .getUID());
        DataRequest request = new DataRequest(UrlConstants.getUserActionUrl());
        request.addQueryParam("tkey", tkey);
        request.addQueryParam("uid", DeviceConstants.getInstance().getUID());
        request.addQueryParam("mtype", 6);
        try {
            // Build.MODEL is URL-encoded as UTF-8; if encoding throws, the mfov parameter is left
            // out and the request is still sent.
            request.addQueryParam("mfov", URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (Exception e) {
        }
        request.addQueryParam("cv", DeviceConstants.getInstance().getAppVersion(context));
        request.addQueryParam("mos", 2);
        request.addQueryParam("mosv", Build.VERSION.RELEASE);
        request.addQueryParam("pro", 16);
        request.addQueryParam("mfo", Build.MANUFACTURER);
        request.addQueryParam("webtype", NetworkUtils.getNetworkStringByType(NetworkUtils.getNetworkType(context)));
        // Whole seconds by integer division; for example, 12345 ms becomes 12.
        request.addQueryParam("time", System.currentTimeMillis() / 1000);
        request.addQueryParam("channelid", DeviceConstants.getInstance().getPartnerNo(context));
        request.addQueryParam("sim", getSimState(context));
        // The url parameter carries the push-received action id 21027, not a web address.
        request.addQueryParam("url", ACTIONID_PUSH_RECEIVED);
        request.addQueryParam("type", 0);

        request.setResultParser(new CommonDataParser(V4APIResponseCommon.class));
        // Initiates the request library with the application context before the request is
        // started.
        RequestManager.initiate(context.getApplicationContext());
        // Both callbacks do nothing, so the outcome of the log request is never seen.
        DefaultDataResponse dfr = new DefaultDataResponse() {

            @Override
            public void onSuccess(Object data , boolean cache) {
            }

            @Override
            public void onFailure(ErrorType error) {
            }
        };
        mRequestManager.startDataRequestAsync(request , dfr);
    }

    /**
     * 获取sim卡状态
     * @param context
     * @return
     */
    public static String getSimState(Context context) {
        // Returns "0" only when the SIM is absent; every other state, including unknown or locked,
        // gives "1".
        String simState = "0";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            simState = "0";
        } else {
            simState = "1";
        }
        return simState;
    }
}
