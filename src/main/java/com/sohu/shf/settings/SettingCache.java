/*
 * Wraps one private SharedPreferences file, named by SHF_SETTING_CACHE, behind a process-wide
 * singleton with typed get and put calls. getInstance must run before any other method, because
 * every call reaches the file through the static mContext that getInstance sets. Each later
 * getInstance call replaces that context but keeps the same instance. Every write opens its own
 * editor and commits it synchronously, so a put or clear is stored before it returns.
 */
package com.sohu.shf.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * 设置项，使用封装类
 */
public class SettingCache {

	public static final String SHF_SETTING_CACHE = "shf_setting_cache"; // shared preference 名称

	/**
	 * Created lazily by the first getInstance call, with no locking.
	 */
	private static SettingCache instance;
	
	public static Context mContext;

	/**
	 * 获取SharedPreferences
	 */
	private SharedPreferences getPreferences(){
		// Looks the file up again on each call instead of caching it, so it always uses whichever
		// context was stored last.
		return mContext.getSharedPreferences(SHF_SETTING_CACHE, Context.MODE_PRIVATE);
	}

	public static SettingCache getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new SettingCache();
		}
		return instance;
	}

	public void clear() {
		// Removes every key in the file, including the no-picture flag below.
		getPreferences().edit().clear().commit();
	}

	public Map getAllValue() {
		return getPreferences().getAll();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public Float getFloat(String key, Float defValue) {
		return getPreferences().getFloat(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}
	
	public boolean isNoPicMode() {
		// This fixed key is shared by isNoPicMode and setNoPicMode, and the flag reads false until
		// it has been set.
		return getPreferences().getBoolean("no_pic_mode_change",false);
	}
	
	public void setNoPicMode(boolean noPic) {
		getPreferences().edit().putBoolean("no_pic_mode_change", noPic).commit();
	}

	public void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public void putFloat(String key, Float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}

	public void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
	
    @SuppressLint("NewApi")
	public void putStringSet(String key, Set<String> value){
        getPreferences().edit().putStringSet(key, value).commit();
    }
}
