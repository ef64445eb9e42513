/*
 * Runs BaseHttpClient against the shared HttpServer that StubServerRunner starts, which serves
 * PluginPaths files and the plugin upgrade API. setUp adds three contexts once per server: a 302
 * to a file, a 301 that points at itself, and a body sent with no length that is gzipped when the
 * client accepts it. The tests cover synchronous GET with response mappers, redirect following and
 * loop detection, asynchronous callbacks posted through a main-looper Handler, a file download and
 * a resumed Range download with progress, and a chunked body saved as plain bytes.
 */
package com.sohu.android.plugin.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import stubs.PluginPaths;
import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class BaseHttpClientTest {
    private static final String HOST = "http://api.plugin-server.example";

    /**
     * JUnit makes a new instance for each test, so every test gets its own client.
     */
    private final BaseHttpClient client = new BaseHttpClient();
    private final byte[] content = new byte[20000];

    private final BaseHttpClient.HttpResponseMapper<String> text = new BaseHttpClient.HttpResponseMapper<String>() {
        @Override
        public String mapEntity(HttpUriRequest httpRequest, HttpResponse httpResponse) throws Exception {
            return client.getString(httpResponse);
        }
    };

    @Before
    public void setUp() {
        // A fixed seed fills the same 20000 bytes in every test, so downloads can be compared with
        // this array.
        new Random(4).nextBytes(content);
        PluginPaths.putFile("http-test.bin", content);
        PluginPaths.putFile("http-test.txt", "moved here".getBytes());
        // The server outlives the test instances, and HttpServer.createContext throws if a path
        // already has a context, so the marker returns null and registers the contexts only on the
        // first run.
        if (StubServer.shared().putIfAbsent("test.redirects", "registered") == null) {
            HttpServer server = (HttpServer) StubServer.shared().get("server");
            server.createContext("/test/redirect", exchange -> {
                // Location is an absolute URL to the text file, so following it yields "moved
                // here".
                exchange.getResponseHeaders().set("Location", PluginPaths.FILES_URL + "http-test.txt");
                StubServer.respond(exchange, 302, "text/plain", "see elsewhere".getBytes());
            });
            server.createContext("/test/loop", exchange -> {
                // The target is the same path, so following never ends unless the client detects
                // the loop.
                exchange.getResponseHeaders().set("Location", HOST + "/test/loop");
                StubServer.respond(exchange, 301, "text/plain", "see here".getBytes());
            });
            // no length or type announced, and gzipped when the client accepts it
            server.createContext("/test/chunked", exchange -> {
                String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                boolean zip = accept != null && accept.contains("gzip");
                if (zip) {
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // A length of 0 makes HttpExchange send the body chunked, with no Content-Length.
                exchange.sendResponseHeaders(200, 0);
                OutputStream body = exchange.getResponseBody();
                // Closing the gzip stream writes its trailer and also closes the body, which ends
                // the chunked response.
                try (OutputStream out = zip ? new GZIPOutputStream(body) : body) {
                    out.write("sent in chunks".getBytes());
                }
            });
        }
    }

    @Test
    public void getsGzippedJson() throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("verCode", "5");
        // Registers a plugin on the server with verCode 5, which the upgrade query below should
        // report.
        PluginPaths.holdPlugin("com.example.httptest", fields, content);
        List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new BasicNameValuePair("plugins", "[{\"pluginName\":\"com.example.httptest\",\"pluginVer\":1}]"));
        final List<String> encodings = new ArrayList<String>();
        JSONArray infos = client.GET(HOST + "/api/client/sdkupgrade.go?", query, new BaseHttpClient.HttpResponseMapper<JSONArray>() {
            @Override
            public JSONArray mapEntity(HttpUriRequest request, HttpResponse response) throws Exception {
                // Records the entity's Content-Encoding for each call; one "gzip" entry plus a
                // parsed verCode of 5 shows the zipped body was still read as JSON.
                encodings.add(response.getEntity().getContentEncoding().getValue());
                return client.getJsonArray(response);
            }
        });
        assertEquals(Arrays.asList("gzip"), encodings);
        assertEquals(5, infos.getJSONObject(0).getInt("verCode"));
    }

    @Test
    public void getAddsItsQueryToTheUrl() throws Exception {
        List<NameValuePair> query = Arrays.<NameValuePair>asList(new BasicNameValuePair("v", "1"));
        assertEquals("moved here", client.GET(HOST + "/plugin-files/http-test.txt", query, text));
        // The query is appended after an existing one with "&", giving "?a=2&v=1"; without an
        // existing query it starts with "?".
        assertEquals("moved here", client.GET(HOST + "/plugin-files/http-test.txt?a=2", query, text));
        assertTrue(StubServer.hits().contains("GET api.plugin-server.example/plugin-files/http-test.txt?a=2&v=1"));
    }

    @Test
    public void followsRedirectsAndStopsAtALoop() throws Exception {
        assertEquals("moved here", client.REQUEST(new HttpGet(HOST + "/test/redirect"), text));
        // A second redirected request must also succeed.
        assertEquals("moved here", client.REQUEST(new HttpGet(HOST + "/test/redirect"), text));
        try {
            client.REQUEST(new HttpGet(HOST + "/test/loop"), text);
            fail("a redirect loop must fail");
        } catch (HttpException expected) {
            assertTrue(expected.getMessage().contains("loop"));
        }
    }

    @Test
    public void asyncCallbacksArriveThroughTheHandler() throws Exception {
        // Asynchronous callbacks are posted through this handler, so they run on the main looper.
        client.setHandler(new Handler(Looper.getMainLooper()));
        final List<Object> results = new ArrayList<Object>();
        BaseHttpClient.HttpSuccessCallBack<String> success = new BaseHttpClient.HttpSuccessCallBack<String>() {
            @Override
            public void onResponse(HttpUriRequest request, String s) {
                // Records the text only when the callback runs on the main thread, so the
                // assertion below also checks the thread.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? s : "not on the main thread");
            }
        };
        BaseHttpClient.HttpErrorCallBack error = new BaseHttpClient.HttpErrorCallBack() {
            @Override
            public void onException(HttpUriRequest request, Exception e) {
                results.add(e);
            }
        };
        client.GET(HOST + "/plugin-files/http-test.txt", new ArrayList<NameValuePair>(), text, success, error);
        client.GET(HOST + "/plugin-files/missing.txt", new ArrayList<NameValuePair>(), text, success, error);
        // Waits up to 100 rounds of 30 ms, idling the main looper each time so that posted
        // callbacks run.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("moved here", results.get(0));
        // The missing file is reported to the error callback as an HttpException.
        assertTrue(results.get(1) instanceof HttpException);
    }

    @Test
    public void downloadsAFileAndResumesItWithRange() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // Registers 1000 blocks as total, free and available for the cache dir.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        final List<File> files = new ArrayList<File>();
        client.downloadFileToPath(HOST + "/plugin-files/http-test.bin", dir, new BaseHttpClient.HttpSuccessCallBack<File>() {
            @Override
            public void onResponse(HttpUriRequest request, File file) {
                files.add(file);
            }
        }, null);
        for (int i = 0; i < 100 && files.isEmpty(); i++) {
            Thread.sleep(30);
        }
        File file = files.get(0);
        // The file path is built from the target dir, the URL's host and the URL's path.
        assertEquals(new File(dir, "api.plugin-server.example/plugin-files/http-test.bin"), file.getAbsoluteFile());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // Cuts the file back to its first 7000 bytes, which matches the offset the Range header
        // below asks for.
        RandomAccessFile partial = new RandomAccessFile(file, "rw");
        partial.setLength(0);
        partial.write(content, 0, 7000);
        partial.close();
        final long[] progress = new long[2];
        HttpGet rest = new HttpGet(HOST + "/plugin-files/http-test.bin");
        rest.addHeader("Range", "bytes=7000-");
        File resumed = client.STREAM(rest, new BaseHttpClient.FileHttpMapper(dir, new BaseHttpClient.HttpProgressCallBack() {
            @Override
            public void onBegin(HttpUriRequest request, File f, String contentType) {
            }

            @Override
            public void onProgress(long total, long done) {
                // progress[0] keeps the done count of the first report and progress[1] the last
                // total; 7000 and 20000 show that the bytes already on disk are counted and the
                // total is the whole file.
                if (progress[1] == 0) {
                    progress[0] = done;
                }
                progress[1] = total;
            }
        }));
        assertEquals(7000, progress[0]);
        assertEquals(20000, progress[1]);
        assertArrayEquals(content, Files.readAllBytes(resumed.toPath()));
        // The Range header reached the server unchanged.
        assertTrue(PluginPaths.ranges().contains("http-test.bin bytes=7000-"));
    }

    @Test
    public void downloadsAChunkedAnswerAsItsPlainBytes() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        final long[] progress = new long[2];
        File file = client.STREAM(new HttpGet(HOST + "/test/chunked"), new BaseHttpClient.FileHttpMapper(dir, new BaseHttpClient.HttpProgressCallBack() {
            @Override
            public void onBegin(HttpUriRequest request, File f, String contentType) {
            }

            @Override
            public void onProgress(long total, long done) {
                progress[0] = total;
                progress[1] = done;
            }
        }));
        assertEquals("sent in chunks", new String(Files.readAllBytes(file.toPath())));
        // With no announced length, total and done are both the 14 bytes of "sent in chunks", and
        // the file holds those plain bytes whether or not the server zipped them.
        assertArrayEquals(new long[]{14, 14}, progress);
    }
}
