/*
 * Provides two persistent per-app identifiers stored through KVManager. getGUDID derives its value
 * from the telephony device id; getGUSID uses the subscriber id, the SD card CID or a random UUID.
 * Each public getter reads the stored value first and generates and stores a new one only when it
 * is empty, so a stored value is reused from then on. Generated values are also cached in static
 * fields for the life of the process. Telephony failures, including a denied permission, are
 * caught and end in a random UUID.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sohu.android.plugin.keyvalue.KVManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class DeviceUUIDUtils {

    private static final String GUDID_KEY = "com.sohu.news.global.GUDID";
    private static final String GUSID_KEY = "com.sohu.news.global.GUSID";

    /**
     * Accepts only digits and uppercase A to F, so "35A0" passes and "35a0" fails; an empty string
     * returns true.
     */
    private static boolean isAllNumber(String uuid) {
        int len = uuid.length();
        for (int i = 0; i < len; i++) {
            char c = uuid.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Once set, this cached value is returned by later calls without querying telephony again.
     */
    private static String deviceId = null;

    private static String generateGUDID(Context cntx) {
        if (deviceId != null) {
            return deviceId;
        }
        try {
            TelephonyManager tm = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device id must pass both isUuidValid and isAllNumber; a null or failing id is
        // replaced by the 36-character hyphenated form of a random UUID.
        boolean isValid = isUuidValid(deviceId);
        if (isValid) {
            isValid = isAllNumber(deviceId);
        }
        if (!isValid) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    private static String imsi = null;

    private static String generateGUSID(Context cntx) {
        if (imsi != null) {
            return imsi;
        }
        try {
            TelephonyManager tm = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An invalid subscriber id falls back to the SD card CID when it is exactly 32 characters
        // long, and otherwise to a random UUID.
        if (!isUuidValid(imsi)) {
            String SDCID = getSDCID();
            if (!TextUtils.isEmpty(SDCID) && SDCID.length() == 32) {
                imsi = SDCID;
            } else {
                imsi = UUID.randomUUID().toString();
            }
        }

        return imsi;
    }

    // 通过cid文件获得sd卡的16字节标识号
    private static String getSDCardID(int index) throws IOException {
        BufferedReader bufReader = null;
        String line = null;
        // 文件路径
        bufReader = new BufferedReader(new FileReader(String.format(Locale.US, "/sys/block/mmcblk%d/device/cid", index)));
        // The reader is closed even if readLine throws; an IOException from opening the file
        // reaches getSDCID before any reader exists.
        try {
            // 读取第一行
            line = bufReader.readLine();
        } finally {
            IOUtils.closeQuietly(bufReader);
        }
        return line;
    }

    private static String getSDCID() {
        String cid = null;

        // mmcblk0 is tried before mmcblk1. The first file that opens ends the loop, even if its
        // first line is null; if both fail, the result is null.
        for (int i = 0; i < 2; i++) {
            try {
                cid = getSDCardID(i);
                break;
            } catch (IOException e1) {
                cid = null;
            }
        }
        return cid;
    }

    private static String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * A valid value has 14 or 15 characters, each a single byte, and is not a run of its first
     * character. "123456789012345" passes. "000000000000001" fails because removing every '0' from
     * its first 14 characters leaves nothing, since the last character is excluded from that
     * check.
     */
    private static boolean isUuidValid(String uuid) {
	    if (TextUtils.isEmpty(uuid)) return false;

		if (uuid.length() != 14 && uuid.length() != 15) {
        	return false;
        }
        
        // getBytes uses the default charset, so any character that encodes to more than one byte
        // makes the two lengths differ.
        int len = uuid.getBytes().length;
        if (len != uuid.length()) {
        	return false;
        }
        
        char c = uuid.charAt(0);
        String tmp = uuid.substring(0, uuid.length() - 1).replace(""+c, "");
        if (tmp.length() == 0)
        	return false;
        
        return true;
	}

    
	/**
	 * The stored value takes precedence over the static cache, so a value stored earlier is
	 * returned even if generation would now produce another.
	 */
	public static String getGUDID(Context context) {
		String GUDID = KVManager.getValueFromThisApp(context ,GUDID_KEY);
		if ( TextUtils.isEmpty(GUDID) ) {
			GUDID = generateGUDID(context);			
			KVManager.setValueForThisApp(context ,GUDID_KEY ,GUDID );
		}
		return GUDID;
	}
	
	public static String getGUSID( Context context ) {
		String GUSID = KVManager.getValueFromThisApp( context ,GUSID_KEY);
		if ( TextUtils.isEmpty(GUSID) ) {
			GUSID = generateGUSID(context);			
			KVManager.setValueForThisApp(context ,GUSID_KEY ,GUSID );
		}
		return GUSID;
	}
}
