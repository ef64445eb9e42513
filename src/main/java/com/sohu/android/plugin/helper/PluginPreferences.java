/*
 * Keeps plugin bookkeeping in one private SharedPreferences file: check-update times, dependency
 * lists, versions and download ids per plugin, plus a few device-wide values. Per-plugin keys are
 * a fixed prefix followed by the plugin name. Writes go through an Editor from editor(), which
 * batches changes and persists them only when commit is called. Reads go straight to the
 * preferences and use defaults when a key is absent.
 */
package com.sohu.android.plugin.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;

// 统一管理插件本地的一些数据，单例模式
public class PluginPreferences {
    private static PluginPreferences instance;

    private static final String PREF_NAME = "SHPluginPref";
    private static final String KEY_DOWNLOADID = "DownloadId_";
    private static final String KEY_UPGRADE_DEPENDS = "UpgradingDepends_";
    private static final String KEY_CHECK_UPDATE_TIME = "UpdateTime";
    private static final String KEY_PLUGIN_VERSION = "pluginVersion_";
    private static final String KEY_STEAMER_ID = "Steamer_Id";
    private static final String KEY_IMEI = "Steamer_imei";
    private static final String KEY_IMSI = "Steamer_imsi";

    private SharedPreferences pref;

    private PluginPreferences(Context context) {
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences file; later calls return the same instance
     * and ignore their context.
     */
    public static PluginPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PluginPreferences(context);
        }
        return instance;
    }

    /**
     * Each setter returns this, so calls can be chained before a single commit; nothing is stored
     * until then.
     */
    public class Editor {
        private SharedPreferences.Editor editor;

        private Editor() {
            this.editor = pref.edit();
        }

        public Editor setCheckUpdateTime(long lastUpdateTime) {
            editor.putLong(KEY_CHECK_UPDATE_TIME, lastUpdateTime);
            return this;
        }

        /**
         * The per-plugin key is the global key, an underscore and the name, e.g.
         * "UpdateTime_video" for plugin "video".
         */
        public Editor setCheckUpdateTime(String pluginName, long lastUpdateTime) {
            editor.putLong(KEY_CHECK_UPDATE_TIME + '_' + pluginName, lastUpdateTime);
            return this;
        }

        public Editor setUpgradDependPlugins(String pluginName, Collection<String> plugins) {
            // Stored as a JSON array string; a null collection stores the empty array "[]", which
            // reads back as an empty list.
            String s = plugins == null ? "[]" : new JSONArray(plugins).toString();
            editor.putString(KEY_UPGRADE_DEPENDS + pluginName, s);
            return this;
        }

        public Editor setPluginVerson(String pluginName, int pluginVersion) {
            editor.putInt(KEY_PLUGIN_VERSION + pluginName, pluginVersion);
            return this;
        }

        public Editor setDownloadId(String pluginName, long id) {
            editor.putLong(KEY_DOWNLOADID + pluginName, id);
            return this;
        }

        public Editor setSteamerId(String uid) {
            editor.putString(KEY_STEAMER_ID, uid);
            return this;
        }

        public Editor setImei(String imei) {
            editor.putString(KEY_IMEI, imei);
            return this;
        }

        public Editor setImsi(String imsi) {
            editor.putString(KEY_IMSI, imsi);
            return this;
        }

        public boolean commit() {
            // Writes synchronously and returns false if the changes could not be saved.
            return editor.commit();
        }
    }

    public Editor editor() {
        return new Editor();
    }

    /**
     * 获取检查更新时间
     */
    public long getCheckUpdateTime() {
        return pref.getLong(KEY_CHECK_UPDATE_TIME, 0);
    }

    /**
     * 获取检查更新时间
     */
    public long getCheckUpdateTime(String pluginName) {
        // Falls back to the global check time, which itself defaults to 0, so a plugin never
        // checked on its own shares the global time.
        return pref.getLong(KEY_CHECK_UPDATE_TIME + '_' + pluginName, getCheckUpdateTime());
    }

    public Collection<String> getUpgradDependPlugins(String pluginName) {
        String json = pref.getString(KEY_UPGRADE_DEPENDS + pluginName, "[]");
        Collection<String> plugins = new LinkedList<String>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int c = jsonArray.length();
            for (int i = 0; i < c; i++) {
                plugins.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            // Stored data that cannot be parsed is replaced with "[]" so that later reads succeed;
            // this call returns whatever was collected before the exception.
            e.printStackTrace();
            pref.edit().putString(KEY_UPGRADE_DEPENDS + pluginName, "[]").commit();
        }
        return plugins;
    }

    public long getDownloadId(String pluginName) {
        return pref.getLong(KEY_DOWNLOADID + pluginName, 0);
    }

    public int getPluginVersion(String pluginName) {
        return pref.getInt(KEY_PLUGIN_VERSION + pluginName, 0);
    }

    public String getSteamerID() {
        return pref.getString(KEY_STEAMER_ID, "0");
    }

    public String getImei() {
        return pref.getString(KEY_IMEI, "000000000000000");
    }

    public String getImsi() {
        return pref.getString(KEY_IMSI, "00000000000000");
    }
}
