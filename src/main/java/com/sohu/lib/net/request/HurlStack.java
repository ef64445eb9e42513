/*
 * Opens an HttpURLConnection for the request's full URL, with 10-second timeouts and caching off,
 * and reads the status. It then wraps the status, body stream, length, type and headers in an
 * Apache BasicHttpResponse, so BasicNetwork handles both stacks the same way. The body stream is
 * left open for the caller to read and close.
 */
package com.sohu.lib.net.request;

import android.content.Context;

import com.sohu.lib.utils.WapApnUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * HttpStack over HttpURLConnection, through the WAP proxy when the active network needs one.
 */
public class HurlStack implements HttpStack {

    private static final int TIMEOUT_MS = 10 * 1000;

    @Override
    public HttpResponse performRequest(DataRequest request, Context context) throws IOException {
        URL url = new URL(request.getUrlWithQueryString());
        Proxy proxy = WapApnUtil.getHttpProxy(context);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url
                .openConnection(proxy));
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        int responseCode = connection.getResponseCode();
        // -1 means no valid HTTP status could be read, so it becomes an IOException.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, responseCode,
                connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws for error statuses such as 404, so the error stream supplies the
        // body instead; that stream can be null.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        entity.setContent(in);
        // getContentLength returns -1 when the length is unknown.
        entity.setContentLength(connection.getContentLength());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Iterator it = connection.getHeaderFields().entrySet().iterator(); it.hasNext();) {
            Map.Entry header = (Map.Entry) it.next();
            // The null key holds the status line, so it is skipped. A header with several values
            // keeps only the first.
            if (header.getKey() != null) {
                List values = (List) header.getValue();
                response.addHeader((String) header.getKey(), (String) values.get(0));
            }
        }
        return response;
    }
}
