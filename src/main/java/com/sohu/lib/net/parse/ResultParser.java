/*
 * DataRequest holds the parser to use, and throws Exception lets implementations fail with checked
 * exceptions such as JSON or decoding errors.
 */
package com.sohu.lib.net.parse;

import com.sohu.lib.net.request.NetworkResponse;

/**
 * Turns a response, or its body already read as text, into the object handed to the listener.
 * A null result or an exception counts as a failed request.
 */
public interface ResultParser {

    Object parse(NetworkResponse response, String body) throws Exception;
}
