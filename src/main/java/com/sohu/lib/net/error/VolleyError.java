/*
 * RuntimeException with the three usual constructors: BasicNetwork throws the message form for
 * non-2xx statuses and the cause form around IOExceptions.
 */
package com.sohu.lib.net.error;

/**
 * A request that failed: an IO error or a status outside 2xx. Unchecked, as the network and the
 * parsers throw it through interfaces that declare nothing.
 */
public class VolleyError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VolleyError() {
        super();
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
