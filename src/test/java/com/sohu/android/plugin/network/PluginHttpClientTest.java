/*
 * Checks PluginHttpClient against the server that StubServerRunner starts. Plugins are registered
 * with PluginPaths.holdPlugin, then a call goes out through the default client. Success and error
 * callbacks both feed one single-slot blocking queue, so each test polls it once and uses the type
 * of what arrives to tell a parsed answer from an exception. The last recorded server hit shows
 * which endpoint and query the client built.
 */
package com.sohu.android.plugin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.PluginPaths;
import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class PluginHttpClientTest {

    /**
     * Adapts a queue into a success callback that ignores the request and adds the parsed result,
     * whose type T is fixed by the client method it is passed to; add throws if the queue is
     * already full.
     */
    private static <T> BaseHttpClient.HttpSuccessCallBack<T> into(final BlockingQueue<Object> queue) {
        return new BaseHttpClient.HttpSuccessCallBack<T>() {
            @Override
            public void onResponse(HttpUriRequest request, T t) {
                queue.add(t);
            }
        };
    }

    /**
     * Error counterpart of into, feeding the same queue so one poll sees whichever callback fired
     * first.
     */
    private static BaseHttpClient.HttpErrorCallBack errorsInto(final BlockingQueue<Object> queue) {
        return new BaseHttpClient.HttpErrorCallBack() {
            @Override
            public void onException(HttpUriRequest request, Exception e) {
                queue.add(e);
            }
        };
    }

    @Test
    public void updateInfoIsWhatTheServerHoldsForTheInstalledPlugins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept in a variable so the expected md5 can be recomputed from the same bytes below.
        byte[] core = "core plugin v7".getBytes();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("verCode", "3");
        fields.put("verName", "1.3");
        // Base is held at version 3; the same map then gets version 7, netType, minSdkVer and a
        // dependency on base before core is held.
        PluginPaths.holdPlugin("com.example.base", fields, "base plugin v3".getBytes());
        fields.put("verCode", "7");
        fields.put("verName", "2.0");
        fields.put("netType", "2");
        fields.put("minSdkVer", "4");
        fields.put("depends", "com.example.base");
        PluginPaths.holdPlugin("com.example.core", fields, core);

        // Reports core at version 5 and base at version 3; base matches what the server holds, so
        // only core should come back as an update.
        JSONArray installed = new JSONArray()
                .put(new JSONObject().put("pluginName", "com.example.core").put("pluginVer", 5))
                .put(new JSONObject().put("pluginName", "com.example.base").put("pluginVer", 3));
        // Capacity 1 is enough because exactly one callback is expected per call.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        PluginHttpClient.defaultClient().getAllPluginUpdateInfo(app, 1, "udid", 1, app.getPackageName(), installed,
                into(answers), errorsInto(answers));
        // Waits up to 10 seconds and yields null on timeout, which String.valueOf turns into
        // "null" in the failure message.
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof JSONArray);
        JSONArray infos = (JSONArray) answer;
        assertEquals(1, infos.length());
        JSONObject info = infos.getJSONObject(0);
        assertEquals("com.example.core", info.getString("pluginName"));
        assertEquals(7, info.getInt("verCode"));
        assertEquals("2.0", info.getString("verName"));
        assertEquals(2, info.getInt("netType"));
        assertEquals(4, info.getInt("minSdkVer"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits,
        // so a digest starting with byte 0x0a keeps its leading zero.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(core))),
                info.getString("md5"));
        assertEquals(PluginPaths.FILES_URL + "com.example.core-7.apk", info.getString("url"));
        assertEquals("com.example.base", info.getJSONArray("depends").getJSONObject(0).getString("pluginName"));
        // The newest hit is the update query; only the prefix is compared because the pkg value
        // comes from the runtime package name.
        String hit = StubServer.hits().get(StubServer.hits().size() - 1);
        assertTrue(hit, hit.startsWith("GET api.plugin-server.example/api/client/sdkupgrade.go?rt=json&sid=0&gd=udid&sdkVer=1&pkg="));
    }

    @Test
    public void steamerIdIsTheUidTheServerHandsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        PluginHttpClient.defaultClient().getSteamerId(app, into(answers), errorsInto(answers));
        Object first = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), first instanceof JSONObject);
        String uid = ((JSONObject) first).getString("uid");
        // Any non-empty uid counts, since the server chooses the value.
        assertFalse(uid.isEmpty());
    }
}
