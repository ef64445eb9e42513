/*
 * Wraps one SharedPreferences file in a lazily created, process-wide instance with a chaining
 * editor for string values. getInstance keeps the application context, so the instance outlives
 * the caller's context, and later calls ignore their argument.
 */
package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.content.SharedPreferences;

public class KVPreference {

    public static final String KEY_VALUE_NAME = "sohusdk_kv";
    
    private Context mAppContext;
    private SharedPreferences mPref;
    private static KVPreference sharedInstance;
    
    public static KVPreference getInstance(Context mContext) {
        if (sharedInstance == null) {
            synchronized (KVPreference.class) {
                if (sharedInstance == null) {
                    sharedInstance = new KVPreference(mContext.getApplicationContext());
                }
            }
        }
        return sharedInstance;
    }
    
    /**
     * Because the constructor is public, callers can also build separate instances over the same
     * file outside the shared one.
     */
    public KVPreference(Context appContext) {
        this.mAppContext = appContext;
        mPref = mAppContext.getSharedPreferences(KEY_VALUE_NAME, 0);
    }
    
    public SharedPreferences getPref() {
        return mPref;
    }

    public String getValue(String key) {
        return mPref.getString(key, null);
    }
    
    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        /**
         * Each Editor starts its own SharedPreferences.Editor, so changes from separate edit()
         * calls are committed independently.
         */
        SharedPreferences.Editor mEditor = mPref.edit();
        
        public Editor setKeyValue(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }
        
        public void apply() {
            // Despite its name, this commits synchronously and discards the boolean result.
            mEditor.commit();
        }
    }
    
}
