/*
 * Reads and writes values in the private "SWITCH" SharedPreferences through a Context held in a
 * static field. init must run before the other calls: until then context is null, the resulting
 * exceptions are caught and printed, and getDeviceSwitch returns 0.
 */
package com.sohu.tv.news.ads.sdk.parser;

import android.content.Context;
import android.content.SharedPreferences;

public class SwitchPrefs {

	private static Context context;

	public static int getDeviceSwitch() {
		int device = 0;
		try {
			SharedPreferences prefs = context.getSharedPreferences("SWITCH", Context.MODE_PRIVATE);
			// -1 means the "device" key was never stored, whereas 0 comes from a failure to reach
			// the preferences.
			device = prefs.getInt("device", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	public static void init(Context c) {
		// The first context passed in is kept, and later calls cannot replace it.
		if (context == null)
			context = c;
	}

	public static void putValue(String key, Object value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("SWITCH", Context.MODE_PRIVATE).edit();
			// Only String, Integer, Boolean and Long are written. For any other type nothing is
			// put, yet commit still runs.
			if (value instanceof String) {
				editor.putString(key, (String) value);
			}
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			}

			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			}

			if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			}

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
