/*
 * Stores the v470 uid, and whether its upload succeeded, in a preference file named "uid", using
 * the get and update helpers inherited from PreferencesWriter.
 */
package com.valsaro.push.preferences;

import android.content.Context;

/**
 * 记录uid读写SharedPreferences
 * 
 */
public class BaseUidPreference extends PreferencesWriter {

    /**
     * SharedPreferences写入文件的key值：记录uid的配置信息
     */
    protected static final String FILE_NAME = "uid"; 

    // v470 uid上传状态
    protected static final String KEY_V470_UPLOAD_STATE = "upload_state";
    // v470 uid
    protected static final String KEY_V470_UID = "v470_uid";

    /**
     * The upload state is kept as an int, not a boolean: 1 means success and 0 means failure.
     */
    protected static final int V470_UPLOAD_FAIL = 0;
    protected static final int V470_UPLOAD_SUCCESS = 1;

    // 默认的String值
    protected static final String DEFAULT_STRING = "";
    
    public BaseUidPreference(Context context) {
        super(context, FILE_NAME);
    }

    /**
     * Empty override; this class adds no work at this hook.
     */
    @Override
    protected void initPreferenceChanges() {
    }

    /**
     * v470的uid
     * 
     * @return
     */
    public String getV470Uid() {
        // An unset uid reads as the empty string.
        return getString(KEY_V470_UID, DEFAULT_STRING);
    }

    /**
     * v470的uid
     * 
     * @param uid
     * @return
     */
    public boolean updateV470Uid(String uid) {
        return updateValue(KEY_V470_UID, uid);
    }
    
    /**
     * uid上传状态
     * 
     * @return
     */
    public boolean isUploadV470UidSuccess() {
        // Any stored value other than 1, or no value at all, reads as false; for example, a stored
        // 0 or 2 gives false.
        return getInt(KEY_V470_UPLOAD_STATE, V470_UPLOAD_FAIL) == V470_UPLOAD_SUCCESS; 
    }

    /**
     * uid上传状态
     * 
     * @param isSuccess
     * @return
     */
    public boolean updateUploadV470UidState(boolean isSuccess) {
        return updateValue(KEY_V470_UPLOAD_STATE, isSuccess ? V470_UPLOAD_SUCCESS : V470_UPLOAD_FAIL);
    }

}
