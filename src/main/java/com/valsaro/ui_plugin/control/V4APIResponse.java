package com.valsaro.ui_plugin.control;

/**
 * The v4 API's answer: a status, its text and the data.
 */
public class V4APIResponse<T> {
    private int status;
    private String statusText;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public T getData() {
        return data;
    }
}
