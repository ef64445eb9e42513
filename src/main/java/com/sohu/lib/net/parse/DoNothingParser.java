/*
 * ResultParser that ignores the response object and returns the text already read, so a null body
 * means failure.
 */
package com.sohu.lib.net.parse;

import com.sohu.lib.net.request.NetworkResponse;

/**
 * Hands the body text on as it is.
 */
public class DoNothingParser implements ResultParser {

    @Override
    public Object parse(NetworkResponse response, String body) {
        return body;
    }
}
