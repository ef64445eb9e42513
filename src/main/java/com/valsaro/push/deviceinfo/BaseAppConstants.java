/*
 * Fixed numeric identifiers for the phone platform, poid and client type, plus storage directories
 * built from the SD card path.
 */
package com.valsaro.push.deviceinfo;

import com.android.sohu.sdk.common.toolbox.StorageUtils;

public class BaseAppConstants {
    public final static int PLATFORM_PHONE = 6;
    public final static int POID = 1;
    public final static int CLIENT_TYPE = 10;
    public static final String UID_TAG = "UID";

    public final static String SD_CARD_DIRECTORY = StorageUtils.getSdCardPath();
    /**
     * Computed once at class load, from the SD card path.
     */
    public final static String APP_ROOT_DIRECTORY = SD_CARD_DIRECTORY + "sohu/ValsaRo/";
    public final static String APP_DATA_DIRECTORY = APP_ROOT_DIRECTORY + "data/";

}
