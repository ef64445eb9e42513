/*
 * Exercises the HTTP helpers against a local server that records what it receives under shared
 * keys. The tests read those keys back to check the Range header, the form body and the result
 * codes. Further checks cover error answers and an add-device answer longer than 1024 bytes.
 * Separate tests cover the byte buffer pool and the TLS socket factory helpers.
 */
package com.sohu.lib.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sohu.lib.net.request.SSLSocketFactoryEx;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class HttpUtilsTest {

    @Test
    public void requestsSendRangeAsAHeaderAndReportTheOutcome() {
        // With start 100 and the flag true, the server records the Range header as bytes=100-.
        assertEquals(HttpUtils.SUCCESS, HttpUtils.doGet("http://localhost/net/echo", 100, true));
        assertEquals("bytes=100-", StubServer.shared().get("net.range"));
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("a", "b"));
        assertEquals(HttpUtils.SUCCESS, HttpUtils.doPost("http://localhost/net/echo", 0, form, false));
        assertEquals("a=b", StubServer.shared().get("net.body"));
        // This post passes 0 and false, and the recorded range is empty, so no Range header was
        // sent.
        assertEquals("", StubServer.shared().get("net.range"));
        // On an error answer doGet returns the HTTP status itself rather than SUCCESS.
        assertEquals(404, HttpUtils.doGet("http://localhost/net/missing", 0, false));

        assertTrue(HttpUtils.getString("http://localhost/net/json?x=1").contains("\"x\":\"1\""));
        // getString gives back the body on success and null on an error status.
        assertNull(HttpUtils.getString("http://localhost/net/missing"));
        assertEquals(HttpUtils.SUCCESS, HttpUtils.getInternetResource("http://localhost/net/json"));
        // getInternetResource reduces the outcome to SUCCESS or FAIL.
        assertEquals(HttpUtils.FAIL, HttpUtils.getInternetResource("http://localhost/net/missing"));
    }

    @Test
    public void errorAnswersGiveBackTheirConnectionAndALongAddDeviceAnswerIsReadWhole() {
        // Three rounds of error answers, so a connection that an earlier error answer did not give
        // back would show up when a later call fails.
        for (int i = 0; i < 3; i++) {
            assertEquals(404, HttpUtils.doGet("http://localhost/net/missing", 0, false));
            assertNull(HttpUtils.getString("http://localhost/net/missing"));
        }
        // /net/json echoes the query, so this add-device answer runs past one 1024-byte read
        StringBuilder pad = new StringBuilder();
        // Six-character chunks stop at 1104 characters, which pushes the echoed answer past one
        // 1024-byte read.
        while (pad.length() < 1100) {
            pad.append("device");
        }
        assertEquals(HttpUtils.SUCCESS, HttpUtils.doGet("http://localhost/net/json?to=/v4/chase/device/add.json&pad="
                + pad, 0, false));
    }

    @Test
    public void theBytePoolHandsOutTheSmallestFittingBufferAndDropsTheOldestOverItsLimit() {
        // The pool keeps at most 16 bytes of buffers in total.
        ByteArrayPool pool = new ByteArrayPool(16);
        byte[] ten = new byte[10];
        byte[] four = new byte[4];
        pool.returnBuf(ten);
        pool.returnBuf(four);
        // For a request of 3 bytes, the 4-byte buffer is the smallest that fits, so it comes out
        // before the 10-byte one.
        assertSame(four, pool.getBuf(3));
        assertSame(ten, pool.getBuf(3));

        byte[] older = new byte[8];
        byte[] newer = new byte[9];
        pool.returnBuf(older);
        // 8 + 9 = 17 bytes exceeds the limit of 16, so the older 8-byte buffer is dropped.
        pool.returnBuf(newer);
        assertSame(newer, pool.getBuf(5));
        // With the 9-byte buffer already taken, the next request of 5 bytes gets a fresh array,
        // never the dropped one.
        assertNotSame(older, pool.getBuf(5));
    }

    @Test
    public void theTlsHelpersGiveWorkingSocketFactories() throws Exception {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // allowAllSSL replaces the process-wide default socket factory, which is what the next
        // line checks.
        HTTPSTrustManager.allowAllSSL();
        assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        // Built with a null key store, the factory still creates a real SSLSocket.
        assertTrue(new SSLSocketFactoryEx((KeyStore) null).createSocket() instanceof SSLSocket);
    }
}
