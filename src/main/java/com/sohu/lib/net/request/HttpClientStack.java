/*
 * Sends every request as a GET to its full query-string URL through the given HttpClient; the
 * Context argument is not used.
 */
package com.sohu.lib.net.request;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * HttpStack over an Apache HttpClient.
 */
public class HttpClientStack implements HttpStack {

    private final HttpClient client;

    public HttpClientStack(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(DataRequest request, Context context) throws IOException {
        return client.execute(new HttpGet(request.getUrlWithQueryString()));
    }
}
