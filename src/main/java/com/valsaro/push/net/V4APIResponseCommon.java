/*
 * Exposes the status and its text through getters only; nothing in this class sets them.
 */
package com.valsaro.push.net;

/**
 * The common {status, statusText} answer of the v4 API.
 */
public class V4APIResponseCommon {

    private int status;
    private String statusText;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
