/*
 * Base service for incoming push messages. A message whose "extra" object carries a flag equal to
 * 1 is mapped with Gson and shown as a notification by this class. Every other message, including
 * one that fails JSON parsing, goes to the subclass's onMessageReceived and then to a push log. On
 * registration, the app token is saved and uploaded through PushManager without forcing, so the
 * once-a-day limit applies.
 */
package com.valsaro.push;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.google.gson.Gson;
import com.sohu.push.entity.IPushEntity;
import com.sohu.push.service.PushMessageService;
import com.valsaro.push.model.PushMessageData;
import com.valsaro.push.utils.UserActionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SohuPushMessageService extends PushMessageService {
    
    public static final String TAG = SohuPushMessageService.class.getSimpleName();
    
    @Override
    protected void onMessageArrived(String message) {
        LogUtils.d(TAG, "onMessageArrived:" + message);
        try {
            // A JSONException falls through to the generic path: text that is not JSON, no "extra"
            // object, or a missing or non-int flag.
            JSONObject jsObj = new JSONObject(message);
            JSONObject extraObj = jsObj.getJSONObject("extra");
            if (extraObj.getInt("is_sohu_push") == 1) {
                Gson gson = new Gson();
                // Reads "extra" again as JSON text so Gson can map it onto the message model.
                String extraJson = jsObj.getString("extra");
                PushMessageData msgData = gson.fromJson(extraJson,
                        PushMessageData.class);
                if (null != msgData) {
                    showNotification(msgData);
                }
                // Flagged messages return here, so they skip onMessageReceived and the push log
                // even when Gson yields null.
                return;
            }
        } catch (JSONException e) {
        }
        onMessageReceived(message);
        UserActionUtils.sendPushLog(this);
    }
    
    private void showNotification(PushMessageData msgData) {
        if (msgData == null) {
            LogUtils.e(TAG, "showNotification message == null!!!!");
            return;
        }
        LogUtils.d(TAG, "PushService showNotification : " + msgData.getContent());
        // Builds the notification with this service as its context.
        SohuPushNotification pushNotification = new SohuPushNotification(this,
                msgData);
        pushNotification.showNotification(this);
    }
    
    @Override
    protected void onNotificationClicked(IPushEntity data) {
    }
    
    @Override
    protected void onRegistered(String appToken, String pushToken,
            long appTokenExpire, long pushTokenExpire) {
        LogUtils.d(TAG, "onRegistered");
        // Saves and uploads the app token, not the push token; the unforced upload is skipped if
        // one succeeded within the last 24 hours.
        PushManager.getInstance(getApplicationContext())
                .savePushClientid(appToken);
        PushManager.getInstance(getApplicationContext()).uploadPushClientid(appToken,
                false);
    }
    
    /**
     * Receives the raw message text for every message not handled as a flagged notification.
     */
    protected abstract void onMessageReceived(String message);
    
}
