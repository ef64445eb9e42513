/*
 * Keeps the chosen storage location's name and path in the "setting" preferences file. Both read
 * as an empty string until stored, and updates commit synchronously.
 */
package com.valsaro.push.preferences;

import android.content.Context;

/**
 * 记录设置信息读写SharedPreferences：存储空间名称和路径
 * 
 */
public class BaseSettingPreference extends PreferencesWriter {

    protected static final String FILE_NAME = "setting";

    protected static final String KEY_OPT_STORAGE_NAME = "opt_storage_name";
    protected static final String KEY_OPT_STORAGE_PATH = "opt_storage_path";

    protected static final String DEFAULT_STRING = "";

    public BaseSettingPreference(Context context) {
        super(context, FILE_NAME);
    }

    /**
     * Nothing to migrate; the PreferencesWriter constructor calls this once.
     */
    @Override
    protected void initPreferenceChanges() {
    }

    public String getOptStorageName() {
        return getString(KEY_OPT_STORAGE_NAME, DEFAULT_STRING);
    }

    public boolean updateOptStorageName(String name) {
        return updateValue(KEY_OPT_STORAGE_NAME, name);
    }

    public String getOptStoragePath() {
        return getString(KEY_OPT_STORAGE_PATH, DEFAULT_STRING);
    }

    public boolean updateOptStoragePath(String path) {
        return updateValue(KEY_OPT_STORAGE_PATH, path);
    }
}
