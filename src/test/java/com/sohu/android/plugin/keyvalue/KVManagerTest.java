package com.sohu.android.plugin.keyvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KVManagerTest {
    private Application app;
    private File secretFile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().targetSdkVersion = 22;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        secretFile = new File(Environment.getExternalStorageDirectory(), ".SohuPushSDK/kvsecretinfo.properties");
    }

    private void clearPreferences() {
        KVPreference.getInstance(app).getPref().edit().clear().commit();
    }

    @Test
    public void valueIsReadBackAfterItsPreferenceCopyIsCleared() {
        KVManager.setValueForThisApp(app, "plugin.STeamerId", "42-abc");
        assertTrue(secretFile.isFile());
        assertFalse("stored encoded", "42-abc".equals(Settings.System.getString(app.getContentResolver(), "plugin.STeamerId")));

        clearPreferences();
        assertEquals("42-abc", KVManager.getValueFromThisApp(app, "plugin.STeamerId"));
        assertEquals("42-abc", KVPreference.getInstance(app).getValue("plugin.STeamerId"));
    }

    @Test
    public void eachMissingCopyIsRestoredFromTheOthers() {
        KVManager.setValueForThisApp(app, "k", "v1");

        // only the external file is left
        clearPreferences();
        Settings.System.putString(app.getContentResolver(), "k", null);
        assertEquals("v1", KVManager.getValueFromThisApp(app, "k"));
        assertEquals("v1", KVPreference.getInstance(app).getValue("k"));
        assertEquals("v1", KVSystemSettings.getKVInfo(app, "k"));

        // only the preference is left
        Settings.System.putString(app.getContentResolver(), "k", null);
        assertTrue(secretFile.delete());
        assertEquals("v1", KVManager.getValueFromThisApp(app, "k"));
        assertEquals("v1", KVSystemSettings.getKVInfo(app, "k"));
        assertEquals("v1", new KVExternalSecretProperty().getValue("k"));

        // a target of 23 or more keeps no Settings.System copy
        app.getApplicationInfo().targetSdkVersion = 23;
        KVManager.setValueForThisApp(app, "k2", "v2");
        assertNull(Settings.System.getString(app.getContentResolver(), "k2"));
        assertEquals("v2", KVManager.getValueFromThisApp(app, "k2"));
    }
}
