/*
 * Holds the fixed endpoints for uploading a push token and for user-action reporting, and fills a
 * request with the shared device and app query parameters.
 */
package com.valsaro.push.constant;

import android.content.Context;

import com.sohu.lib.net.request.DataRequest;
import com.valsaro.push.deviceinfo.DeviceConstants;

public class UrlConstants {

    public static String getUploadPushToken() {
        return "http://api.tv.sohu.com/mobile_user/push/openflatform/uploadtoken.json";
    }

    public static String getUserActionUrl() {
        return "http://mb.hd.sohu.com.cn/mc.gif?";
    }

    /**
     * Adds six query parameters, each read from the DeviceConstants singleton; api_key, sver and
     * partner are looked up through the given context.
     */
    public static void addGetBaseParams(Context context, DataRequest dataRequest) {
        dataRequest.addQueryParam("uid", DeviceConstants.getInstance().getUID());
        dataRequest.addQueryParam("api_key", DeviceConstants.getInstance().getAPI_KEY(context));
        dataRequest.addQueryParam("plat", DeviceConstants.getInstance().getPlatform());
        dataRequest.addQueryParam("sver", DeviceConstants.getInstance().getAppVersion(context));
        dataRequest.addQueryParam("poid", DeviceConstants.getInstance().getPoid());
        dataRequest.addQueryParam("partner", DeviceConstants.getInstance().getPartnerNo(context))
        ;
    }

}
