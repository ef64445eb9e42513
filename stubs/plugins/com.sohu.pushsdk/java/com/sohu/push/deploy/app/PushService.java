/*
 * onStartCommand chooses by action: START clears push_stoped and registers on a new thread, STOP
 * sets push_stoped, and CONF stores each extra as a string under conf_ plus its key; any other
 * intent, unless stopped, fetches messages on a new thread. register stores the server's pushToken
 * in settings, and also as push_id with the plugin version in PushPrefrence's preferences, then
 * delivers the tokens. fetchMessages needs that stored token and delivers one intent per message.
 * Failures, including a non-200 answer, are printed and dropped.
 */
package com.sohu.push.deploy.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.sohu.android.plugin.app.PluginService;
import com.sohu.push.PushPrefrence;
import com.sohu.push.service.PushMessageService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the push plugin's service (plugin com.sohu.pushsdk), run by the host's SohuNewsService.
 * SERVICE_START clears the stopped state, registers with the stand-in push server, keeps its push id and
 * version where PushPrefrence reads them and delivers the registration to the app's push message service;
 * SERVICE_STOP writes the stopped state; SERVICE_CONF keeps the settings it carries; any other intent is a
 * wake-up that fetches the messages the server holds for the token and delivers each. Deliveries use
 * PushMessageService's action and extras.
 */
public class PushService extends PluginService {

    public static final String ACTION_START = "com.sohu.push.action.SERVICE_START";
    public static final String ACTION_STOP = "com.sohu.push.action.SERVICE_STOP";
    public static final String ACTION_CONF = "com.sohu.push.action.SERVICE_CONF";
    static final String SERVER = "http://push-server.example/push/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The stopped state, in the host's preferences where the push client reads it. */
    private SharedPreferences state() {
        return getSharedPreferences("sohupush", Context.MODE_PRIVATE);
    }

    /** The plugin's own settings: the token and what SERVICE_CONF set. */
    private SharedPreferences settings() {
        return getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, so it falls through to the wake-up branch.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            state().edit().putBoolean("push_stoped", false).commit();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    register();
                }
            });
        } else if (ACTION_STOP.equals(action)) {
            state().edit().putBoolean("push_stoped", true).commit();
        } else if (ACTION_CONF.equals(action)) {
            SharedPreferences.Editor editor = settings().edit();
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    editor.putString("conf_" + key, String.valueOf(intent.getExtras().get(key)));
                }
            }
            editor.commit();
        } else if (!state().getBoolean("push_stoped", false)) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    fetchMessages();
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void runInBackground(Runnable task) {
        new Thread(task, "PushService").start();
    }

    private void register() {
        try {
            JSONObject answer = new JSONObject(get(SERVER + "register?package="
                    + URLEncoder.encode(getHostPackageName(), "UTF-8")));
            String pushToken = answer.getString("pushToken");
            settings().edit().putString("pushToken", pushToken).commit();
            getSharedPreferences(PushPrefrence.PUSH_PREF_NAME, Context.MODE_PRIVATE).edit().putString("push_id", pushToken)
                    .putInt("push_ver", getPluginLoader().getCurrentVersion()).commit();
            Intent delivery = deliveryIntent(PushMessageService.TYPE_REGISTERED);
            delivery.putExtra(PushMessageService.EXTRA_APP_TOKEN, answer.getString("appToken"));
            delivery.putExtra(PushMessageService.EXTRA_PUSH_TOKEN, pushToken);
            delivery.putExtra(PushMessageService.EXTRA_APP_TOKEN_EXPIRE, answer.getLong("appTokenExpire"));
            delivery.putExtra(PushMessageService.EXTRA_PUSH_TOKEN_EXPIRE, answer.getLong("pushTokenExpire"));
            startService(delivery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchMessages() {
        String token = settings().getString("pushToken", null);
        if (token == null) {
            return;
        }
        try {
            JSONArray messages = new JSONArray(get(SERVER + "messages?token=" + URLEncoder.encode(token, "UTF-8")));
            for (int i = 0; i < messages.length(); i++) {
                Intent delivery = deliveryIntent(PushMessageService.TYPE_MESSAGE);
                delivery.putExtra(PushMessageService.EXTRA_MESSAGE, messages.getString(i));
                startService(delivery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent deliveryIntent(int type) {
        Intent intent = new Intent(PushMessageService.ACTION_DELIVER);
        intent.setPackage(getHostPackageName());
        intent.putExtra(PushMessageService.EXTRA_TYPE, type);
        return intent;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("push server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
