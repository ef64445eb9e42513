/*
 * Gives subclasses typed read and write access to one private SharedPreferences file named at
 * construction, and calls initPreferenceChanges once after opening it.
 */
package com.valsaro.push.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写基类：每个子类对应一个文件
 * 
 */
public abstract class PreferencesWriter {

    private final SharedPreferences mPreferences;

    public PreferencesWriter(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers and constructor body; it may use the preferences but not subclass fields.
        initPreferenceChanges();
    }

    /**
     * 子类在此迁移旧版本的键值
     */
    protected abstract void initPreferenceChanges();

    protected String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    protected boolean updateValue(String key, String value) {
        // commit writes synchronously and returns false when the write fails. Each update opens
        // its own editor, so several updates are separate writes.
        return mPreferences.edit().putString(key, value).commit();
    }

    protected boolean updateValue(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    protected boolean updateValue(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }
}
