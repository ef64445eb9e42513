/*
 * Checks that the device and session ids are generated once, stay the same on later calls and
 * differ from each other, and that an id stored under the global key wins over a generated one.
 */
package com.sohu.android.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.keyvalue.KVPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUUIDUtilsTest {

    @Test
    public void idsAreTheSameOnEveryCallAndTheStoredOneWins() {
        Application app = RuntimeEnvironment.getApplication();
        String gudid = DeviceUUIDUtils.getGUDID(app);
        String gusid = DeviceUUIDUtils.getGUSID(app);
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, gudid.length());
        assertNotEquals(gudid, gusid);
        assertEquals(gudid, DeviceUUIDUtils.getGUDID(app));
        assertEquals(gusid, DeviceUUIDUtils.getGUSID(app));

        // Clearing the preferences drops the ids cached from the calls above, so the value stored
        // next is the only one available to read back.
        KVPreference.getInstance(app).getPref().edit().clear().commit();
        KVManager.setValueForThisApp(app, "com.sohu.news.global.GUDID", "stored-gudid");
        assertEquals("stored-gudid", DeviceUUIDUtils.getGUDID(app));
    }
}
