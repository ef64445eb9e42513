/*
 * Drives NewsPushMessageService with the same ACTION_DELIVER intents the push side starts. It then
 * reads the requests StubServer records and the push preferences to see what the service did.
 * setUp gives the sandbox an active, connected Wi-Fi network and creates the one service instance
 * that every helper and test feeds through onHandleIntent. The register and message helpers build
 * registration and message deliveries, and awaitHit polls for the resulting HTTP request while
 * running main-looper posts. One test follows start-up from PushManager through SohuNewsService to
 * the token upload and its 24-hour limit; the other checks that a message not flagged by
 * is_sohu_push sends a beacon and posts no notification.
 */
package com.sohu.push.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.news.mp.sp.SohuNewsService;
import com.sohu.newsclient.lite.newslite_depends.NewsPushMessageService;
import com.sohu.push.PushPrefrence;
import com.valsaro.push.PushManager;
import com.valsaro.push.deviceinfo.DeviceConstants;
import com.valsaro.push.jni.DCHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;
import stubs.StubServerRunner;

/**
 * Deliveries from the push side to the app's message service, as the push plugin sends them (a sohu push
 * message's notification: SohuNewsServiceTest, from the stand-in push server on).
 */
@RunWith(StubServerRunner.class)
public class PushMessageDeliveryTest {

    private Application app;
    private NewsPushMessageService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with an active, connected Wi-Fi network on the application's
        // ConnectivityManager.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no argument for the type name, so it is set by reflection; code that
        // reads getTypeName then sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Created once per test and reused by register, message and the start-up test, so every
        // delivery reaches this same instance.
        service = Robolectric.buildService(NewsPushMessageService.class).create().get();
    }

    /**
     * Delivers a TYPE_REGISTERED intent straight to the service, skipping the start path; the push
     * token is derived from the app token, so t1 gives push-t1.
     */
    private void register(String token) {
        Intent intent = new Intent(PushMessageService.ACTION_DELIVER);
        intent.putExtra(PushMessageService.EXTRA_TYPE, PushMessageService.TYPE_REGISTERED);
        intent.putExtra(PushMessageService.EXTRA_APP_TOKEN, token);
        intent.putExtra(PushMessageService.EXTRA_PUSH_TOKEN, "push-" + token);
        service.onHandleIntent(intent);
    }

    /**
     * Delivers a TYPE_MESSAGE intent whose message extra is the given JSON text.
     */
    private void message(String json) {
        Intent intent = new Intent(PushMessageService.ACTION_DELIVER);
        intent.putExtra(PushMessageService.EXTRA_TYPE, PushMessageService.TYPE_MESSAGE);
        intent.putExtra(PushMessageService.EXTRA_MESSAGE, json);
        service.onHandleIntent(intent);
    }

    /** Waits for the stand-in server's hit that contains part, running main-looper posts meanwhile. */
    private static String awaitHit(String part) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s. Each round first runs the main looper's pending
        // posts, so work handed back to the main thread can send its request.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            for (String hit : StubServer.hits()) {
                if (hit.contains(part)) {
                    return hit;
                }
            }
            Thread.sleep(100);
        }
        // The failure lists every recorded hit, to show what was sent instead.
        throw new AssertionError("no request with " + part + " in " + StubServer.hits());
    }

    @Test
    public void startRegistersAndTheTokenIsUploadedAtMostOnceIn24Hours() throws Exception {
        PluginTestSupport.freshManager(app);
        PushManager.getInstance(app).startPush();
        // Robolectric records started services but does not run them, so SohuNewsService is built
        // by hand with the intent startPush asked for and given one start command.
        Intent start = PluginTestSupport.nextStartedService(app, "com.sohu.push.action.SERVICE_START");
        Robolectric.buildService(SohuNewsService.class, start).create().startCommand(0, 1);
        // SohuNewsService in turn starts an ACTION_DELIVER intent. The next assertion proves the
        // manifest resolves it to NewsPushMessageService, and the intent is then handed to the
        // test's instance.
        Intent delivery = PluginTestSupport.nextStartedService(app, PushMessageService.ACTION_DELIVER);
        assertEquals(NewsPushMessageService.class.getName(),
                app.getPackageManager().resolveService(delivery, 0).serviceInfo.name);
        service.onHandleIntent(delivery);
        String token = delivery.getStringExtra(PushMessageService.EXTRA_APP_TOKEN);
        // The upload is awaited rather than checked at once, and it is matched by the delivered
        // app token sent as devicetoken.
        String hit = awaitHit("devicetoken=" + token);
        assertTrue(hit, hit.startsWith("GET api.tv.sohu.com/mobile_user/push/openflatform/uploadtoken.json?"));
        assertEquals(token, new PushPrefrence(app).getPushToken());
        SharedPreferences prefs = app.getSharedPreferences(PushPrefrence.PUSH_PREF_NAME, Context.MODE_PRIVATE);
        // push_token_time is not set at once, so it is polled for up to 50 × 100 ms; a value of 0
        // means it has not been stored yet.
        long time = 0;
        for (int i = 0; i < 50 && time == 0; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            time = prefs.getLong("push_token_time", 0);
        }
        assertTrue(time > 0);

        // This registration falls within 24 hours of the stored time: the new token is saved but,
        // as the last assertion shows, not uploaded.
        register(token + "b");
        assertEquals(token + "b", new PushPrefrence(app).getPushToken());
        // Moves the stored time back 25 × 60 × 60 × 1000 = 90,000,000 ms, which is 25 hours and
        // past the 24-hour limit, so the next registration is uploaded again.
        prefs.edit().putLong("push_token_time", time - 25 * 60 * 60 * 1000L).commit();
        register(token + "c");
        awaitHit("devicetoken=" + token + "c");
        // The c token reached the server while the b token never did.
        assertFalse(StubServer.hits().toString().contains("devicetoken=" + token + "b"));
    }

    @Test
    public void otherMessageSendsTheBeaconWithTheNativeKey() throws Exception {
        // Hits recorded before this point are counted, so the beacon can be shown to come from
        // this message.
        int before = StubServer.hits().size();
        // is_sohu_push 0 is the case the test expects to send a beacon and post no notification.
        message("{\"msgId\":8,\"title\":\"t\",\"extra\":{\"is_sohu_push\":0}}");
        DeviceConstants constants = DeviceConstants.getInstance();
        // The expected tkey comes from the same native key call with the same device values, so
        // the match holds whatever key those values yield.
        String key = DCHelper.nativeGetKey(6, 1, constants.getAppVersion(app), constants.getPartnerNo(app), constants.getUID());
        String hit = awaitHit("tkey=" + key);
        assertTrue(hit, hit.startsWith("GET mb.hd.sohu.com.cn/mc.gif?"));
        assertTrue(hit, hit.contains("&uid=" + constants.getUID() + "&"));
        // The match must lie at or after index before, which rules out a beacon left by an earlier
        // test.
        assertTrue(StubServer.hits().indexOf(hit) >= before);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message posts no notification.
        assertEquals(0, shadowOf(manager).size());
    }
}
