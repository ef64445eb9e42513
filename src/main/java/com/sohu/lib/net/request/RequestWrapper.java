/*
 * Bundles what a pool task needs: the request, the listener for its outcome, the parser, an
 * optional cache and a cache-only flag. Only that flag is fixed at construction; the setters can
 * replace the other four later. Two wrappers count as equal when both hold requests with the same
 * non-empty full URL, whatever their listeners, parsers or caches.
 */
package com.sohu.lib.net.request;

import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.parse.DoNothingParser;
import com.sohu.lib.net.parse.ResultParser;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.utils.StringUtils;

public class RequestWrapper {

    private ResultParser parser;

    private DataResponseListener responseListener;

    private DataCache cacheListener;

    private DataRequest request;

    /**
     * Set once in the constructor and exposed only through isCacheOnly.
     */
    private final boolean cacheOnly;

    public RequestWrapper(DataRequest request, DataResponseListener responseListener, ResultParser parser,
            DataCache cacheListener, boolean cacheOnly) {
        this.request = request;
        this.parser = parser;
        this.responseListener = responseListener;
        this.cacheListener = cacheListener;
        this.cacheOnly = cacheOnly;
    }

    /**
     * Equal only when both requests are non-null and their full URLs are identical and non-empty.
     * A null request or an empty URL on either side gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null) {
            // Any argument that is not a RequestWrapper throws ClassCastException here.
            RequestWrapper wrapper = (RequestWrapper) obj;
            if (request != null && wrapper.request != null) {
                String currUrl = request.getUrlWithQueryString();
                String targetUrl = wrapper.request.getUrlWithQueryString();
                if (!StringUtils.isEmpty(currUrl) && !StringUtils.isEmpty(targetUrl)) {
                    if (currUrl.equals(targetUrl)) {
                        isEqual = true;
                    }
                }
            }
        }
        return isEqual;
    }

    public DataCache getCacheListener() {
        return cacheListener;
    }

    public ResultParser getParser() {
        // Never returns null: a missing parser is replaced once by a DoNothingParser, which then
        // stays in the field.
        if (parser == null) {
            //容错
            parser = new DoNothingParser();;
        }
        return parser;
    }

    public DataRequest getRequest() {
        return request;
    }

    public DataResponseListener getResponseListener() {
        return responseListener;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public void setCacheListener(DataCache cacheListener) {
        this.cacheListener = cacheListener;
    }

    /**
     * null is accepted; the next getParser call substitutes a DoNothingParser.
     */
    public void setParser(ResultParser parser) {
        this.parser = parser;
    }

    public void setRequest(DataRequest request) {
        this.request = request;
    }

    public void setResponseListener(DataResponseListener responseListener) {
        this.responseListener = responseListener;
    }
}
