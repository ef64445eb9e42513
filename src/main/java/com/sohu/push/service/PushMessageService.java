/*
 * IntentService that unpacks delivery intents on its worker thread, one at a time in arrival
 * order, and calls one of three abstract handlers. Intents with another action, or none, are
 * dropped. The type extra then picks the handler, and a missing or unknown type, read as 0, does
 * nothing.
 */
package com.sohu.push.service;

import android.app.IntentService;
import android.content.Intent;

import com.sohu.push.entity.IPushEntity;
import com.sohu.push.entity.PushMessage;

import org.json.JSONException;

/**
 * 
 * Description: 推送消息接收Service。推送端以ACTION_DELIVER把注册结果、消息和通知点击交给应用，
 * EXTRA_TYPE区分三者；应用在manifest中以该action声明其子类。
 */
public abstract class PushMessageService extends IntentService {

    public static final String ACTION_DELIVER = "com.sohu.push.action.MESSAGE_DELIVER";

    /** One of TYPE_REGISTERED, TYPE_MESSAGE, TYPE_NOTIFICATION_CLICKED. */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_REGISTERED = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;

    /** TYPE_REGISTERED: the tokens (String) and their expiry times (long). */
    public static final String EXTRA_APP_TOKEN = "appToken";
    public static final String EXTRA_PUSH_TOKEN = "pushToken";
    public static final String EXTRA_APP_TOKEN_EXPIRE = "appTokenExpire";
    public static final String EXTRA_PUSH_TOKEN_EXPIRE = "pushTokenExpire";

    /** TYPE_MESSAGE and TYPE_NOTIFICATION_CLICKED: the message's JSON text. */
    public static final String EXTRA_MESSAGE = "message";

    public PushMessageService() {
        // The name labels the IntentService worker thread.
        super("PushMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_DELIVER.equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_REGISTERED:
                // Missing expiry extras read as 0, and missing tokens as null.
                onRegistered(intent.getStringExtra(EXTRA_APP_TOKEN), intent.getStringExtra(EXTRA_PUSH_TOKEN),
                        intent.getLongExtra(EXTRA_APP_TOKEN_EXPIRE, 0), intent.getLongExtra(EXTRA_PUSH_TOKEN_EXPIRE, 0));
                break;
            case TYPE_MESSAGE:
                // The raw text is passed on, and parsing is left to the subclass.
                onMessageArrived(intent.getStringExtra(EXTRA_MESSAGE));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                try {
                    // A message that PushMessage can't parse is dropped silently, so
                    // onNotificationClicked never sees it.
                    onNotificationClicked(new PushMessage(intent.getStringExtra(EXTRA_MESSAGE)));
                } catch (JSONException e) {
                }
                break;
            default:
                break;
        }
    }

    protected abstract void onRegistered(String appToken, String pushToken, long appTokenExpire, long pushTokenExpire);

    protected abstract void onMessageArrived(String message);

    protected abstract void onNotificationClicked(IPushEntity data);
}
