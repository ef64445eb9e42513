package com.sohu.news.mp.sp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.push.service.PushMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubs.StubServer;
import stubs.StubServerRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push client's start reaches the push plugin's PushService through SohuNewsService: it registers with the
 * stand-in push server and delivers the registration; a wake-up delivers the messages held for its token; stop
 * writes the stopped state that wake-ups honour.
 */
@RunWith(StubServerRunner.class)
public class SohuNewsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersWakeUpDeliversStopHolds() throws Exception {
        PluginTestSupport.freshManager(app);
        Intent start = new Intent(app, SohuNewsService.class).setAction("com.sohu.push.action.SERVICE_START");
        Robolectric.buildService(SohuNewsService.class, start).create().startCommand(0, 1);
        Intent registered = nextDelivery();
        assertEquals(PushMessageService.TYPE_REGISTERED, registered.getIntExtra(PushMessageService.EXTRA_TYPE, 0));
        assertEquals(app.getPackageName(), registered.getPackage());
        String token = registered.getStringExtra(PushMessageService.EXTRA_PUSH_TOKEN);
        @SuppressWarnings("unchecked")
        List<String> tokens = (List<String>) StubServer.shared().get("pushserver.tokens");
        assertTrue(tokens.contains(token));
        assertFalse(app.getSharedPreferences("sohupush", Context.MODE_PRIVATE).getBoolean("push_stoped", true));

        post("http://push-server.example/push/message?token=" + token, "{\"title\":\"t\",\"content\":\"c\"}");
        Robolectric.buildService(SohuNewsService.class, new Intent("android.net.conn.CONNECTIVITY_CHANGE"))
                .create().startCommand(0, 2);
        Intent message = nextDelivery();
        assertEquals(PushMessageService.TYPE_MESSAGE, message.getIntExtra(PushMessageService.EXTRA_TYPE, 0));
        assertEquals("{\"title\":\"t\",\"content\":\"c\"}", message.getStringExtra(PushMessageService.EXTRA_MESSAGE));

        Robolectric.buildService(SohuNewsService.class, new Intent("com.sohu.push.action.SERVICE_STOP"))
                .create().startCommand(0, 3);
        waitFor(500);
        assertTrue(app.getSharedPreferences("sohupush", Context.MODE_PRIVATE).getBoolean("push_stoped", false));
        post("http://push-server.example/push/message?token=" + token, "{\"title\":\"later\"}");
        Robolectric.buildService(SohuNewsService.class, new Intent("android.net.conn.CONNECTIVITY_CHANGE"))
                .create().startCommand(0, 4);
        waitFor(500);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Intent nextDelivery() throws Exception {
        return PluginTestSupport.nextStartedService(app, PushMessageService.ACTION_DELIVER);
    }

    private static void waitFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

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
