package com.valsaro.ui_plugin.model;

/**
 * A v4 API column list; no caller reads its fields yet.
 */
public class ColumnList<T> {
}
