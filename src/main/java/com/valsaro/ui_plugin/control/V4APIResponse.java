/*
 * Generic envelope whose private fields are set by reflection; T is the type of the data item.
 */
package com.valsaro.ui_plugin.control;

/**
 * The v4 API's answer: a status, its text and the data, filled in by Gson.
 */
public class V4APIResponse<T> {
    private int status;
    private String statusText;
    private T data;
}
