package com.valsaro.push.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.sohu.sdk.common.encrypt.Base64;
import com.android.sohu.sdk.common.toolbox.FileUtils;
import com.valsaro.push.preferences.BasePreferenceTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UidToolsTest {

    private static final String SD_FILE = "sohuusf";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new File(BaseAppConstants.APP_DATA_DIRECTORY, SD_FILE).delete();
    }

    /** Base64(Base64(uid) + key), as UidTools stores a uid. */
    private static String decode(String stored) {
        String outer = new String(Base64.decode(stored));
        return new String(Base64.decode(outer.substring(0, outer.indexOf('@'))));
    }

    /** PushManager.startPush's order: the new uid that initInstance creates reaches both stores. */
    @Test
    public void startCreatesTheNewUidAndStoresItInPreferencesAndOnTheSdCard() {
        UidTools.getInstance().init(app);
        DeviceConstants.getInstance().initInstance(app);
        UidTools.getInstance().initData();

        String uid = DeviceConstants.getInstance().getUID();
        assertNotEquals(UidTools.DEFAULT_UID, uid);
        assertEquals(BasePreferenceTools.getNewUid(app), uid);
        assertEquals(uid, decode(BasePreferenceTools.getV470Uid(app)));
        assertEquals(uid, decode(FileUtils.readSingleLineStringFromFile(BaseAppConstants.APP_DATA_DIRECTORY, SD_FILE)));
    }

    /** Online, the first fetch goes through uploadUid; a later fetch still runs and takes the SD card's uid. */
    @Test
    public void onlineFetchDoesNotBlockTheNextOneWhichTakesTheSdCardUid() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        BasePreferenceTools.updateNewUid(app, "firstuid");
        UidTools tools = UidTools.getInstance();
        tools.init(app);
        tools.initData();
        assertEquals("firstuid", tools.getUid());

        BasePreferenceTools.updateV470Uid(app, "");
        assertTrue(tools.updateUidToSdcard("sdcarduid"));
        tools.initData();
        assertEquals("sdcarduid", tools.getUid());
        assertEquals("sdcarduid", decode(BasePreferenceTools.getV470Uid(app)));
    }
}
