/*
 * BasicNetwork calls this and checks the status itself; implementations report connection failures
 * as IOException, which BasicNetwork wraps.
 */
package com.sohu.lib.net.request;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Sends one request and returns the raw HTTP response, whatever its status.
 */
public interface HttpStack {

    HttpResponse performRequest(DataRequest request, Context context) throws IOException;
}
