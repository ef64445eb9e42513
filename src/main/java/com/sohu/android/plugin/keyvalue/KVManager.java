/*
 * Keeps one value per key in three stores (system settings, shared preferences and the external
 * properties file) and repairs the others from whichever copy is found. Reads try system settings
 * first, then preferences, then the external file, and write a found value back into the earlier
 * stores. The external file is always written from the preferences copy, so preferences must be
 * committed before saveToExternalStorage runs.
 */
package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.text.TextUtils;

public class KVManager {
    public static void setValueForThisApp(Context context, String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            KVSystemSettings.setKVInfo(context, key, value);
            KVPreference.getInstance(context).edit().setKeyValue(key, value).apply();
            // This runs after the preference commit so it writes the value just stored. A null
            // value leaves the file's old entry in place.
            saveToExternalStorage(context, new KVExternalSecretProperty(), key);
        }
    }
    
    public static String getValueFromThisApp(Context context, String key) {
        String value = KVSystemSettings.getKVInfo(context, key);
        if (!TextUtils.isEmpty(value)) {
            String spValue = KVPreference.getInstance(context).getValue(key);
            // When system settings and preferences disagree, the settings value wins and is copied
            // to preferences and the file.
            if (value.equals(spValue) == false) {
                KVPreference.getInstance(context).edit().setKeyValue(key, value).apply();
                
                KVExternalSecretProperty property = new KVExternalSecretProperty();
                saveToExternalStorage(context, property, key);
            }
        } else {
            value = KVPreference.getInstance(context).getValue(key);
            if (!TextUtils.isEmpty(value)) {
                KVSystemSettings.setKVInfo(context, key, value);
                KVExternalSecretProperty property = new KVExternalSecretProperty();
                saveToExternalStorage(context, property, key);
            } else {
                // Reached only when both earlier stores are empty, and the result may still be
                // null.
                value = getValueFromSDCard(context, key);
            }
        }
        
        return value;
    }
    
    private static void saveToExternalStorage(Context context, KVExternalSecretProperty property, String key) {
        String newValue = KVPreference.getInstance(context).getValue(key);
        property.setValue(key, newValue);
        property.save();
    }
    
    private static String getValueFromSDCard(Context context, String key) {
        String value = null;
        KVExternalSecretProperty property = new KVExternalSecretProperty();
        String propertyValue = property.getValue(key);
        if (!TextUtils.isEmpty(propertyValue)) {
            value = propertyValue;
            KVSystemSettings.setKVInfo(context, key, value);
            KVPreference.getInstance(context).edit().setKeyValue(key, value).apply();
        }
        return value;
    }
    
}
