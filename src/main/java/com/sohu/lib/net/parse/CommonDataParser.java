/*
 * Gson-based ResultParser: the stored class sets the type built from the body text, and the
 * response object itself is ignored.
 */
package com.sohu.lib.net.parse;

import com.google.gson.Gson;
import com.sohu.lib.net.request.NetworkResponse;

/**
 * Reads the JSON body into an object of the given class.
 */
public class CommonDataParser implements ResultParser {

    private final Class clazz;

    public CommonDataParser(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parse(NetworkResponse response, String body) {
        // A new Gson is made per call; a null body gives null, which counts as a failed request.
        return new Gson().fromJson(body, clazz);
    }
}
