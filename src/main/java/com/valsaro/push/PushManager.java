/*
 * Wraps the push SDK for the app. It starts and stops the push service, stores the client token
 * the SDK reports, and uploads that token to the server. getInstance creates one shared instance
 * and initializes the shared RequestManager with the application context on first use.
 * uploadPushClientid sends the token at most once per 24 hours unless forced. It records the
 * upload time in shared preferences only after a successful response, so failed uploads are
 * retried on the next call.
 */
package com.valsaro.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sohu.lib.net.parse.CommonDataParser;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestManager;
import com.sohu.lib.net.request.listener.DefaultDataResponse;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.push.PushPrefrence;
import com.sohu.push.SohuPushInterface;
import com.valsaro.push.constant.UrlConstants;
import com.valsaro.push.deviceinfo.DeviceConstants;
import com.valsaro.push.deviceinfo.UidTools;
import com.valsaro.push.net.V4APIResponseCommon;

public class PushManager {
    
    /**
     * One request manager is shared by every upload.
     */
    private static final RequestManager mRequestManager = new RequestManager();
    private Context mContext;
    
    private static final String PREFS_NAME = PushPrefrence.PUSH_PREF_NAME;
    private static final String PREF_TOKEN = "push_token";
    private static final String PREF_TOKEN_TIME = "push_token_time";
    private static PushManager sManager;
    
    /**
     * Synchronized so concurrent first calls create one instance. Later calls only swap in the
     * given context's application context. The context must not be null.
     */
    public synchronized static PushManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new PushManager();
            sManager.mContext = context.getApplicationContext();
            RequestManager.initiate(sManager.mContext);
        } else {
            sManager.mContext = context.getApplicationContext();
        }
        return sManager;
    }
    
    public void startPush() {
        // Device and id helpers are initialized with the context before the SDK is told to start.
        UidTools.getInstance().init(mContext);
        DeviceConstants.getInstance().initInstance(mContext);
        UidTools.getInstance().initData();
        Bundle bundle = new Bundle();
        bundle.putBoolean("debug", false);
        bundle.putBoolean("autoUpgrade", false);
        bundle.putBoolean("download", false);
        SohuPushInterface.startWork(mContext, bundle);
    }
    
    public void stopPush() {
        SohuPushInterface.stopWork(mContext);
    }
    
    public void savePushClientid(String clientid) {
        // A null or empty token is ignored; commit writes synchronously.
        if (!TextUtils.isEmpty(clientid)) {
            final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            prefs.edit().putString(PREF_TOKEN, clientid).commit();
        }
    }
    
    public void uploadPushClientid(final String token, boolean isForceUpload) {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The time defaults to 0, so the first call always uploads. Example: a last upload 23
        // hours ago is skipped unless forced, while one 25 hours ago is sent. Math.abs also lets a
        // clock set back by more than a day trigger an upload.
        long updateTime = prefs.getLong(PREF_TOKEN_TIME, 0);
        final long thisTime = System.currentTimeMillis();
        if (Math.abs(thisTime - updateTime) > 24 * 60 * 60 * 1000 || isForceUpload) {
            DataRequest dataRequest = new DataRequest(UrlConstants.getUploadPushToken());
            dataRequest.addQueryParam("passport", "");
            dataRequest.addQueryParam("devicetoken", token);
            try {
                // If package info cannot be read, the packagename parameter is simply left out.
                dataRequest.addQueryParam("packagename", mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0).packageName);
            } catch (Exception e) {
            }
            dataRequest.addQueryParam("denymsg", 0);
            UrlConstants.addGetBaseParams(mContext, dataRequest);
            dataRequest.setResultParser(new CommonDataParser(V4APIResponseCommon.class));
            DefaultDataResponse response = new DefaultDataResponse() {
                
                @Override
                public void onSuccess(Object result, boolean isCache) {
                    // Stores the time taken before the request was sent, not when it finished;
                    // onFailure stores nothing, so the next call retries.
                    prefs.edit().putLong(PREF_TOKEN_TIME, thisTime).commit();
                }
                
                @Override
                public void onFailure(ErrorType errorType) {
                }
            };
            // Runs asynchronously; uploadPushClientid returns before any response arrives.
            mRequestManager.startDataRequestAsync(dataRequest, response);
        }
    }
}
