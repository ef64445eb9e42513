package com.valsaro.ui_plugin.model;

/**
 * A v4 API data item; no caller reads its fields yet.
 */
public class PgcListData {
}
