/*
 * No-op HttpClient response interceptor, for any slot that needs an interceptor instance but no
 * change to responses.
 */
package com.sohu.lib.net.request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

final class EmptyResponseInterceptor implements HttpResponseInterceptor {

	// leaves the response unchanged
	@Override
	public void process(HttpResponse response, HttpContext context) {
	}
}
