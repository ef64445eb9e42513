/*
 * Checks how DataRequest joins its query parameters onto the URL.
 */
package com.sohu.lib.net.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataRequestTest {

    private static String build(String url) {
        DataRequest request = new DataRequest(url);
        request.addQueryParam("s", "a%20b");
        request.addQueryParam("i", 6);
        request.addQueryParam("l", 1400000000L);
        return request.getUrlWithQueryString();
    }

    @Test
    public void theQueryStringJoinsTheUrlWithOneSeparatorAndKeepsValuesAsGiven() {
        // Values are appended as given, so "a%20b" is not encoded again; an existing query is
        // continued with "&", a trailing "?" is not doubled, and with no parameters the URL is
        // returned unchanged.
        assertEquals("http://h/p?s=a%20b&i=6&l=1400000000", build("http://h/p"));
        assertEquals("http://h/p?x=1&s=a%20b&i=6&l=1400000000", build("http://h/p?x=1"));
        assertEquals("http://h/mc.gif?s=a%20b&i=6&l=1400000000", build("http://h/mc.gif?"));
        assertEquals("http://h/p", new DataRequest("http://h/p").getUrlWithQueryString());
    }
}
