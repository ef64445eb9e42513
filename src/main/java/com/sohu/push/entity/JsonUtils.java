/*
 * Wraps JSONObject's opt methods so that lookups never throw.
 */
package com.sohu.push.entity;

import org.json.JSONObject;

/**
 * 
 * Description: JSON取值工具类，取不到时返回默认值，不抛出异常
 */
public class JsonUtils {

	/** A missing or null value gives null; an object or array value gives its JSON text. */
	public static String getString(JSONObject object, String name) {
		Object value = object.opt(name);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public static long getLong(JSONObject object, String name) {
		// A missing or non-numeric value gives 0, while a numeric string such as "12" gives 12.
		return object.optLong(name);
	}

	public static int getInt(JSONObject object, String name) {
		return object.optInt(name);
	}
}
