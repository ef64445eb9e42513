/*
 * Holds one request's URL, method code, ordered query parameters, parser and flags.
 * getUrlWithQueryString builds the URL that both stacks fetch, and the same string serves as cache
 * key and hash, so requests with the same parameters in the same order share a key. canceled is
 * volatile, so a cancel from one thread is seen by the thread running the request.
 */
package com.sohu.lib.net.request;

import com.sohu.lib.net.parse.ResultParser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: a URL with its query parameters, the parser for its result and its cancelled flag.
 * Values are added to the query string as given, so a caller passes them already encoded.
 */
public class DataRequest {

    private final String url;

    private final int method;

    /**
     * Insertion order sets the order of parameters in the query string. Adding a key again keeps
     * its first position and takes the new value.
     */
    private final LinkedHashMap queryParams = new LinkedHashMap();

    private volatile boolean canceled;

    private boolean needCache;

    private ResultParser resultParser;

    public DataRequest(String url) {
        // Method code 0 is used when none is given.
        this(url, 0);
    }

    public DataRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public void addQueryParam(String key, Object value) {
        // A null value becomes empty and shows as "key=" in the query string.
        queryParams.put(key, value == null ? "" : String.valueOf(value));
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL followed by "key=value" pairs joined with "&". A separator is added only when the URL
     * does not already end in "?" or "&".
     */
    public String getUrlWithQueryString() {
        // With no URL or no parameters the URL is returned unchanged, possibly null.
        if (url == null || queryParams.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Examples: "u" with a=1 and b=2 gives "u?a=1&b=2", and "u?x=0" gives "u?x=0&a=1&b=2". A
        // URL ending in "?" gets no extra separator.
        if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append(url.indexOf('?') < 0 ? '?' : '&');
        }
        for (Iterator it = queryParams.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext()) {
                builder.append('&');
            }
        }
        return builder.toString();
    }

    public String getCacheKey() {
        return getUrlWithQueryString();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled() {
        this.canceled = true;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }

    public void setResultParser(ResultParser resultParser) {
        this.resultParser = resultParser;
    }

    @Override
    public int hashCode() {
        // The hash follows the full URL string; a null URL hashes to 0.
        String full = getUrlWithQueryString();
        return full == null ? 0 : full.hashCode();
    }
}
