/*
 * Gives one place to read device and app identity: the uid through UidTools, fixed platform and
 * poid numbers, the app version and manifest meta-data values. Values are read on demand and not
 * cached, and lookups that fail fall back to an empty string.
 */
package com.valsaro.push.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.valsaro.push.preferences.BasePreferenceTools;

import java.util.UUID;

/**
 * 设备与应用信息：uid、平台、版本、渠道号、api key
 */
public class DeviceConstants {

    /** The application's meta-data names for the api key and the partner (channel) number. */
    public static final String META_API_KEY = "api_key";
    public static final String META_PARTNER = "partner";

    private static DeviceConstants instance;

    private DeviceConstants() {
    }

    public synchronized static DeviceConstants getInstance() {
        if (instance == null) {
            instance = new DeviceConstants();
        }
        return instance;
    }

    /**
     * On the first start, creates the device's new uid from its ids (a random
     * one when it has none) and stores it where UidTools looks for it.
     */
    public void initInstance(Context context) {
        // Runs only while no new uid is stored, so the uid is created once and then stays fixed.
        if (StringUtils.isBlank(BasePreferenceTools.getNewUid(context))) {
            UidTools tools = UidTools.getInstance();
            String ids = tools.getAndroidId() + tools.getImei() + tools.getHWSerialNumber() + tools.getMac();
            // The same ids always give the same name-based UUID, so a device keeps its uid across
            // runs; a random UUID is used only when the joined ids are blank.
            UUID uuid = StringUtils.isBlank(ids) ? UUID.randomUUID() : UUID.nameUUIDFromBytes(ids.getBytes());
            // Removing the hyphens leaves a 32-character hex string.
            BasePreferenceTools.updateNewUid(context, uuid.toString().replace("-", ""));
        }
    }

    public String getUID() {
        return UidTools.getInstance().getUid();
    }

    public int getPlatform() {
        return BaseAppConstants.PLATFORM_PHONE;
    }

    public int getPoid() {
        return BaseAppConstants.POID;
    }

    public String getAppVersion(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Never returns null: a failed lookup or a missing versionName yields an empty string.
        return appVersion == null ? "" : appVersion;
    }

    public String getAPI_KEY(Context context) {
        return getMetaData(context, META_API_KEY);
    }

    public String getPartnerNo(Context context) {
        return getMetaData(context, META_PARTNER);
    }

    private String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data values may be numbers or booleans, and String.valueOf turns them into
            // text; for example, a partner of 12345 becomes "12345". A missing key or a failed
            // lookup gives an empty string.
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }
}
