/*
 * Builds a new Apache DefaultHttpClient on every call: HTTP/1.1 with a UTF-8 content charset,
 * 10-second connect and read timeouts, and a thread-safe connection manager so one client can
 * serve several threads. A proxy route is added when WapApnUtil returns a host. https uses
 * SSLSocketFactoryEx and falls back to the default factory when that can't be built. Two
 * interceptors are attached to every request and response.
 */
package com.sohu.lib.net.request;

import android.content.Context;

import com.sohu.lib.utils.LogUtils;
import com.sohu.lib.utils.WapApnUtil;

import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the HttpClient of HttpClientStack: plain http, https through SSLSocketFactoryEx, and the
 * WAP gateway as proxy when the active network needs one.
 */
public class HttpClientFactory {

    private static final int TIMEOUT_MS = 10 * 1000;

    public static HttpClient getHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        // A null host means a direct connection; otherwise every request is routed through that
        // host.
        HttpHost proxy = WapApnUtil.getHttpHost(context);
        if (proxy != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        SSLSocketFactory sslFactory;
        try {
            sslFactory = new SSLSocketFactoryEx((KeyStore) null);
        } catch (Exception e) {
            // A failure here is logged and the platform's default https factory is used instead,
            // so the client is still built.
            LogUtils.e(e);
            sslFactory = SSLSocketFactory.getSocketFactory();
        }
        SchemeRegistry registry = new SchemeRegistry();
        // Ports 80 and 443 apply to URLs that give no port of their own.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sslFactory, 443));

        // The connection manager and the client get the same params, so both keep the timeouts and
        // proxy.
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        client.addRequestInterceptor(new EmptyRequestInterceptor());
        client.addResponseInterceptor(new EmptyResponseInterceptor());
        return client;
    }
}
