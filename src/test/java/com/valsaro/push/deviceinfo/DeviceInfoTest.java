/*
 * Robolectric tests of the device-info helpers. The first test reinstalls the test package with a
 * version name and meta-data, then checks that DeviceConstants reads its API key, partner number
 * and version from them and gives fixed platform and poid values. The second test writes and reads
 * back BasePreferenceTools values. Because each value gets a different string, a read that hit
 * another setter's key would fail.
 */
package com.valsaro.push.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.valsaro.push.preferences.BasePreferenceTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceConstantsReadThePackageAndItsMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "5.2.1";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(DeviceConstants.META_API_KEY, "key1");
        info.applicationInfo.metaData.putInt(DeviceConstants.META_PARTNER, 93);
        // Editing the PackageInfo alone is not enough; reinstalling it through the shadow is what
        // makes later package-manager lookups answer with these fields.
        shadowOf(app.getPackageManager()).installPackage(info);

        DeviceConstants constants = DeviceConstants.getInstance();
        assertEquals("key1", constants.getAPI_KEY(app));
        // The partner number was stored as the int 93, so getPartnerNo is expected to turn a
        // numeric meta-data value into the text "93".
        assertEquals("93", constants.getPartnerNo(app));
        assertEquals(BaseAppConstants.PLATFORM_PHONE, constants.getPlatform());
        assertEquals(BaseAppConstants.POID, constants.getPoid());
        assertEquals("5.2.1", constants.getAppVersion(app));
    }

    @Test
    public void preferenceToolsRoundTripsKeepTheirStoresApart() {
        Application app = RuntimeEnvironment.getApplication();
        // On the fresh test application nothing has been stored yet, so the flag is expected to
        // read true.
        assertTrue(BasePreferenceTools.isFirstInstallValsaroApp(app));
        assertTrue(BasePreferenceTools.updateFirstInstallValsaroApp(app, false));
        assertFalse(BasePreferenceTools.isFirstInstallValsaroApp(app));

        BasePreferenceTools.updateNewUid(app, "config-uid");
        BasePreferenceTools.updateV470Uid(app, "v470-uid");
        BasePreferenceTools.setOptStoragePath(app, "/sdcard1/");
        BasePreferenceTools.updateOldUid(app, "old");
        BasePreferenceTools.updateDevicePid(app, "pid");
        assertEquals("config-uid", BasePreferenceTools.getNewUid(app));
        assertEquals("v470-uid", BasePreferenceTools.getV470Uid(app));
        assertEquals("/sdcard1/", BasePreferenceTools.getOptStoragePath(app));
        assertEquals("old", BasePreferenceTools.getOldUid(app));
        assertEquals("pid", BasePreferenceTools.getDevicePid(app));
        // The storage name was never set, and the test expects it to come back as an empty string,
        // not null.
        assertEquals("", BasePreferenceTools.getOptStorageName(app));

        // The upload state defaults to false until updateUploadV470UidState writes it.
        assertFalse(BasePreferenceTools.isUploadV470UidSuccess(app));
        BasePreferenceTools.updateUploadV470UidState(app, true);
        assertTrue(BasePreferenceTools.isUploadV470UidSuccess(app));
    }
}
