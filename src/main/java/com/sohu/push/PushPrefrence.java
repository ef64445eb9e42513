/*
 * Wraps the private preference file named by PUSH_PREF_NAME, opened once in the constructor, and
 * reads the stored push id, token and version from it.
 */
package com.sohu.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 统一推送用户SharePreference
 * 
 */
public class PushPrefrence {
	public static final String PUSH_PREF_NAME = "sohu_push";
	private Context context;
	private SharedPreferences prefs;

	public PushPrefrence(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(PUSH_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getPref() {
		return prefs;
	}

	public String getPushId() {
		// Returns null when the key was never written, and getPushSDKVersion returns 0 in that
		// case.
		return prefs.getString("push_id", null);
	}

	public int getPushSDKVersion() {
		return prefs.getInt("push_ver", 0);
	}

    public String getPushToken(){
        return prefs.getString("push_token", null);
    }
}
