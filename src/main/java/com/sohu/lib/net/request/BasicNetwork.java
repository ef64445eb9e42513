package com.sohu.lib.net.request;

import android.content.Context;

import com.sohu.lib.net.error.VolleyError;
import com.sohu.lib.net.util.ByteArrayPool;
import com.sohu.lib.net.util.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Network over an HttpStack. The body is read through pooled buffers, the headers go into a
 * HashMap (so a cached response can be serialized), and a status outside 2xx or an IO error
 * becomes a VolleyError.
 */
public class BasicNetwork implements Network {

    private static final int DEFAULT_POOL_SIZE = 4096;

    private final HttpStack httpStack;

    private final ByteArrayPool pool = new ByteArrayPool(DEFAULT_POOL_SIZE);

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(DataRequest request, Context context) {
        try {
            HttpResponse httpResponse = httpStack.performRequest(request, context);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HashMap headers = new HashMap();
            Header[] all = httpResponse.getAllHeaders();
            for (int i = 0; i < all.length; i++) {
                headers.put(all[i].getName(), all[i].getValue());
            }
            byte[] data = httpResponse.getEntity() == null ? new byte[0] : entityToBytes(httpResponse.getEntity());
            if (statusCode < HttpStatus.SC_OK || statusCode > 299) {
                throw new VolleyError("status " + statusCode + " for " + request.getUrlWithQueryString());
            }
            return new NetworkResponse(statusCode, data, headers, statusCode == HttpStatus.SC_NOT_MODIFIED);
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }

    private byte[] entityToBytes(HttpEntity entity) throws IOException {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, (int) entity.getContentLength());
        byte[] buffer = null;
        InputStream in = entity.getContent();
        try {
            if (in == null) {
                return new byte[0];
            }
            buffer = pool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }
}
