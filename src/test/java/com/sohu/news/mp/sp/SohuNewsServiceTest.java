/*
 * Runs the push flow under Robolectric by building and starting services by hand. Each delivery is
 * read as the next started-service intent carrying the deliver action. Messages go to the push
 * server over real HTTP POSTs. A connectivity broadcast to the receiver yields the wake-up intent,
 * which is then run through the same service. At the end, the notification's content view is
 * inflated to read its texts.
 */
package com.sohu.news.mp.sp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.newsclient.lite.newslite_depends.NewsPushMessageService;
import com.sohu.newsclient.lite.newslite_depends.R;
import com.sohu.push.PushPrefrence;
import com.sohu.push.service.PushMessageService;
import com.sohu.push.service.PushServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;
import stubs.StubServerRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push client's start reaches the push plugin's PushService through SohuNewsService: it registers with the
 * stand-in push server, keeps its push id and version for PushPrefrence and delivers the registration; a
 * message posted to the push server for its token reaches the app's message service on a wake-up and shows
 * its notification; a plain-text message beside it is delivered as its text.
 */
@RunWith(StubServerRunner.class)
public class SohuNewsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersAndAPostedMessageShowsItsNotification() throws Exception {
        // Starts from a fresh plugin manager for the application before the service runs.
        PluginTestSupport.freshManager(app);
        Intent start = new Intent(app, SohuNewsService.class).setAction("com.sohu.push.action.SERVICE_START");
        Robolectric.buildService(SohuNewsService.class, start).create().startCommand(0, 1);
        // The first delivery after start must be the registration.
        Intent registered = nextDelivery();
        assertEquals(PushMessageService.TYPE_REGISTERED, registered.getIntExtra(PushMessageService.EXTRA_TYPE, 0));
        assertEquals(app.getPackageName(), registered.getPackage());
        String token = registered.getStringExtra(PushMessageService.EXTRA_PUSH_TOKEN);
        @SuppressWarnings("unchecked")
        List<String> tokens = (List<String>) StubServer.shared().get("pushserver.tokens");
        // The token must be one that the push server recorded as issued.
        assertTrue(tokens.contains(token));
        // The default of true means a missing key also fails, so start must write push_stoped as
        // false.
        assertFalse(app.getSharedPreferences("sohupush", Context.MODE_PRIVATE).getBoolean("push_stoped", true));
        assertEquals(token, new PushPrefrence(app).getPushId());
        assertEquals(1, new PushPrefrence(app).getPushSDKVersion());

        // Both messages are posted before the wake-up, plain text first, so their delivery order
        // can be checked.
        post("http://push-server.example/push/message?token=" + token, "plain words, not JSON");
        post("http://push-server.example/push/message?token=" + token,
                "{\"msgId\":7,\"title\":\"t\",\"extra\":{\"is_sohu_push\":1,\"title\":\"Hello\",\"content\":\"World\"}}");
        // The connectivity broadcast makes the receiver start SohuNewsService; the next lines
        // check that it did.
        new PushServiceReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Intent wakeUp = PluginTestSupport.nextStartedService(app, "android.net.conn.CONNECTIVITY_CHANGE");
        assertEquals(SohuNewsService.class.getName(), wakeUp.getComponent().getClassName());
        // Running the wake-up intent fetches the queued messages, and they are delivered in the
        // order they were posted.
        Robolectric.buildService(SohuNewsService.class, wakeUp).create().startCommand(0, 2);
        assertEquals("plain words, not JSON", nextDelivery().getStringExtra(PushMessageService.EXTRA_MESSAGE));
        Intent message = nextDelivery();
        assertEquals(PushMessageService.TYPE_MESSAGE, message.getIntExtra(PushMessageService.EXTRA_TYPE, 0));
        // The message delivery resolves to the app's own message service.
        assertEquals(NewsPushMessageService.class.getName(),
                app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // The resolved service is run with the delivered intent so that it builds the
        // notification.
        Robolectric.buildService(NewsPushMessageService.class, message).create().startCommand(0, 3);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The callable returns null while no notification exists, and await keeps waiting until it
        // gets a value.
        List<Notification> notifications = PluginTestSupport.await(new Callable<List<Notification>>() {
            @Override
            public List<Notification> call() {
                List<Notification> all = shadowOf(manager).getAllNotifications();
                return all.isEmpty() ? null : all;
            }
        });
        assertEquals(1, notifications.size());
        // The content view is inflated into a FrameLayout parent to read the texts. They come from
        // the extra object, not from the top-level title t.
        View view = notifications.get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("Hello", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("World", ((TextView) view.findViewById(R.id.txtContent)).getText().toString());
    }

    private Intent nextDelivery() throws Exception {
        return PluginTestSupport.nextStartedService(app, PushMessageService.ACTION_DELIVER);
    }

    /**
     * Sends the body as UTF-8 and requires a 200 answer before disconnecting.
     */
    private static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
