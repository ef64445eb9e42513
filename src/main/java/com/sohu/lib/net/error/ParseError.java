/*
 * A VolleyError subtype with no message or cause, so any catch of VolleyError also catches parse
 * failures.
 */
package com.sohu.lib.net.error;

/**
 * A response that could not be read or parsed.
 */
public class ParseError extends VolleyError {

    private static final long serialVersionUID = 1L;

    public ParseError() {
        super();
    }
}
