/*
 * No-op HttpClient request interceptor, for any slot that needs an interceptor instance but no
 * change to requests.
 */
package com.sohu.lib.net.request;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class EmptyRequestInterceptor implements HttpRequestInterceptor {

	// leaves the request unchanged
	@Override
	public void process(HttpRequest request, HttpContext context) {
	}
}
