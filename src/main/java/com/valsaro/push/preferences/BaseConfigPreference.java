/*
 * Stores device identity values in the "config" preferences file through PreferencesWriter, one
 * key per value, each read with an empty-string default. Every update commits synchronously and
 * returns whether the write succeeded.
 */
package com.valsaro.push.preferences;

import android.content.Context;

/**
 * 记录设备配置信息读写SharedPreferences：uid、gid、pid、机型、首次安装标记
 * 
 */
public class BaseConfigPreference extends PreferencesWriter {

    /**
     * Every instance opens the same file, so separate instances read and write the same values.
     */
    protected static final String FILE_NAME = "config";

    protected static final String KEY_OLD_UID = "old_uid";
    protected static final String KEY_NEW_UID = "new_uid";
    protected static final String KEY_NEW_GID = "new_gid";
    protected static final String KEY_DEVICE_PID = "device_pid";
    protected static final String KEY_DEVICE_MODEL = "device_model";
    /**
     * Read with a default of true, so the flag stays true until setFirstInstallValsaroApp stores
     * false.
     */
    protected static final String KEY_FIRST_INSTALL = "first_install_valsaro_app";

    protected static final String DEFAULT_STRING = "";

    public BaseConfigPreference(Context context) {
        super(context, FILE_NAME);
    }

    /**
     * Migrates no keys; the PreferencesWriter constructor calls this hook.
     */
    @Override
    protected void initPreferenceChanges() {
    }

    public String getOldUid() {
        return getString(KEY_OLD_UID, DEFAULT_STRING);
    }

    public boolean updateOldUid(String olduid) {
        return updateValue(KEY_OLD_UID, olduid);
    }

    public String getNewUid() {
        return getString(KEY_NEW_UID, DEFAULT_STRING);
    }

    public boolean updateNewUid(String newuid) {
        return updateValue(KEY_NEW_UID, newuid);
    }

    public String getNewGid() {
        return getString(KEY_NEW_GID, DEFAULT_STRING);
    }

    public boolean updateNewGid(String newgid) {
        return updateValue(KEY_NEW_GID, newgid);
    }

    public String getDevicePid() {
        return getString(KEY_DEVICE_PID, DEFAULT_STRING);
    }

    public boolean updateDevicePid(String pid) {
        return updateValue(KEY_DEVICE_PID, pid);
    }

    public String getDeviceModel() {
        return getString(KEY_DEVICE_MODEL, DEFAULT_STRING);
    }

    public boolean updateDeviceModel(String deviceModel) {
        return updateValue(KEY_DEVICE_MODEL, deviceModel);
    }

    /**
     * 安装后第一次打开之前为true
     */
    public boolean isFirstInstallValsaroApp(Context context) {
        // The context argument is not used; the value comes from the preferences opened in the
        // constructor.
        return getBoolean(KEY_FIRST_INSTALL, true);
    }

    public boolean setFirstInstallValsaroApp(Context context, boolean b) {
        return updateValue(KEY_FIRST_INSTALL, b);
    }
}
