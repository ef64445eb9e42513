/*
 * Gathers screen, SIM, network, cell, Wi-Fi and app facts once in the constructor, and toString
 * renders them as an ampersand-joined key=value string that skips empty values. The static getImei
 * and getImsi keep their value in PluginPreferences, encoding it with PersonalEncryption on write
 * and decoding it on read. When the stored value equals the default constant, they seed it from
 * TelephonyManager or from a random UUID. getSteamerID caches the preference value in a static
 * field, and getP1 encodes it.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sohu.android.plugin.FrameworkBuild;
import com.sohu.android.plugin.helper.PluginPreferences;

import java.net.URLEncoder;
import java.util.UUID;

public class ScookieInfo {
	public static final String NETWORK_GPRS = "gprs";
	public static final String NETWORK_WIFI = "wifi";
	public static final String NETWORK_UNKNOWN = "unknown";
	private String channelId = "STEAMER";
	private String operatorID;
	private String phoneNumber;
	private String apiVersion;
	private String productID;
	private String appVersionName;
	private int width;
	private int height;
	/**
	 * Shared by every instance and filled lazily by getSteamerID; once it is non-empty it is not
	 * read from preferences again.
	 */
	private static String steamerID;
	/**
	 * Stored in preferences to mean no IMEI has been generated yet; getImei also returns it when
	 * decoding yields null.
	 */
	public static final String DEFAULT_IMEI = "000000000000000";
	public static final String DEFAULT_IMSI = "00000000000000";
	private String imei;
	private String imsi;
	private String netType;
	private String lac;
	private String mac;
	private String gudid;
	private String gusid;
	private String appInstallTime;

	public ScookieInfo(Context context, String apiVersion, String productID) {
		this.productID = productID;
		this.apiVersion = apiVersion;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.operatorID = manager.getSimOperatorName();
		this.phoneNumber = manager.getLine1Number();
		appVersionName = String.valueOf(FrameworkBuild.FRAMEWORK_VERSION);
		// lastUpdateTime exists from API level 9, so on older devices appInstallTime stays null
		// and toString leaves out r=.
		if(Build.VERSION.SDK_INT >= 9){
			PackageInfo packageInfo = getPackageInfo(context);
			this.appInstallTime = String.valueOf(packageInfo.lastUpdateTime);
		}
		// Read straight from preferences for each instance, without the static steamerID cache
		// that getSteamerID keeps.
		this.sid = PluginPreferences.getInstance(context).getSteamerID();
		this.imei = getImei(context);
		this.imsi = getImsi(context);		
		this.netType = getNetType(context);
		this.lac = getCellID(context);
		// A missing Wi-Fi service or any failure leaves mac empty, and null connection info leaves
		// it null; appendKey drops both.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();			
			if(info != null){
				this.mac = info.getMacAddress();
			}
		} catch (Exception e) {
			this.mac = "";
		}
		this.gudid = DeviceUUIDUtils.getGUDID(context);
		this.gusid = DeviceUUIDUtils.getGUSID(context);	
	}
	/**
	 * The key carries its own separator and is written only for a non-null, non-empty value, so an
	 * absent value drops the whole entry; an empty apiVersion makes the result start with &b=
	 * instead of a=.
	 */
	private void appendKey(StringBuffer bufer , String key ,String value){
		if(!TextUtils.isEmpty(value)){
			bufer.append(key);
			bufer.append(value);
		}
	}
	private String sid;

	@Override
	public String toString() {
		// Values go out in a fixed key order, as they are and without URL encoding, and gudid and
		// gusid appear twice, under c/d and under gd/gs. For example, apiVersion 2 and sid 5 start
		// the string with a=2&b=5.
		StringBuffer tempBuffer = new StringBuffer();
		appendKey(tempBuffer, "a=", apiVersion);
		appendKey(tempBuffer, "&b=", sid);
		appendKey(tempBuffer, "&c=", gudid);
		appendKey(tempBuffer, "&d=", gusid);
		appendKey(tempBuffer, "&e=", appVersionName);
		appendKey(tempBuffer, "&f=", "Android");
		appendKey(tempBuffer, "&g=", Build.VERSION.RELEASE);
		// Never empty, so h= is always present; a 1080 by 1920 display gives 1080x1920.
		String pixels = String.valueOf(width) + "x" + height;
		appendKey(tempBuffer, "&h=", pixels);		
		appendKey(tempBuffer, "&i=", Build.MODEL);
		appendKey(tempBuffer, "&j=", channelId);
		appendKey(tempBuffer, "&k=", operatorID);
		appendKey(tempBuffer, "&m=", lac);
		appendKey(tempBuffer, "&q=", netType);		
		appendKey(tempBuffer, "&r=", appInstallTime);		
		appendKey(tempBuffer, "&u=", productID);
		appendKey(tempBuffer, "&w=", phoneNumber);
		appendKey(tempBuffer, "&ma=", mac);
		appendKey(tempBuffer, "&gd=", gudid);
		appendKey(tempBuffer, "&gs=", gusid);
		return tempBuffer.toString();
	}

	/**
	 * Returns an empty string when the cached ID is empty or "0" or when encoding throws;
	 * otherwise the ID's UTF-8 bytes are Base64-encoded and the result is URL-encoded so it can
	 * sit in a query.
	 */
	public static String getP1(Context context) {
		try {
			String clientID = getSteamerID(context);
			if (TextUtils.isEmpty(clientID) || clientID.equals("0")) {
				return "";
			} else {
				clientID = new String(Base64.encode(clientID.getBytes("utf-8")));
				return URLEncoder.encode(clientID, "utf-8");
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Only a non-empty value is cached, so an empty preference is read again on each call.
	 */
	public static String getSteamerID(Context context) {
		if (TextUtils.isEmpty(steamerID)) {
			steamerID = PluginPreferences.getInstance(context).getSteamerID();
		}
		return steamerID;
	}

	/**
	 * When the stored value equals DEFAULT_IMEI, asks for the device ID and swallows any
	 * exception, such as a missing permission. It falls back to a random UUID string when the ID
	 * is empty or the default, stores it through setImei and returns the plain value. Any other
	 * stored value is decoded.
	 */
	public static String getImei(Context context) {
		String output = PluginPreferences.getInstance(context).getImei();
		if(output.equals(DEFAULT_IMEI)){
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				output = tm.getDeviceId();
			}catch (Exception e){}
			
			if(TextUtils.isEmpty(output) || output.equals(DEFAULT_IMEI)){
				output = String.valueOf(UUID.randomUUID());;
			}
			setImei(context, output);
		}else{
			output = PersonalEncryption.decode(output);
		}
		if(null == output){
			output = DEFAULT_IMEI;
		}		
		return output;
	}
	
	/**
	 * A null IMEI is written without encoding.
	 */
	public static void setImei(Context context, String imei){
		if(null != imei ){
			imei = PersonalEncryption.encode(imei);			
		}
		PluginPreferences.getInstance(context).editor().setImei(imei).commit();
	}
	
	/**
	 * Same flow as getImei, using the subscriber ID and DEFAULT_IMSI.
	 */
	public static String getImsi(Context context) {
		String output = PluginPreferences.getInstance(context).getImsi();
		if(output.equals(DEFAULT_IMSI)){
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				output = tm.getSubscriberId();
			}catch (Exception e){}
			
			if(TextUtils.isEmpty(output) || output.equals(DEFAULT_IMSI)){
				output = String.valueOf(UUID.randomUUID());;
			}
			setImsi(context, output);
		}else{
			output = PersonalEncryption.decode(output);
		}
		if(null == output){
			output = DEFAULT_IMSI;
		}		
		return output;
	}
	
	public static void setImsi(Context context, String imsi){
		if(null != imsi ){
			imsi = PersonalEncryption.encode(imsi);			
		}
		PluginPreferences.getInstance(context).editor().setImsi(imsi).commit();
	}	
	/**
	 * Wi-Fi wins when both networks are up. A connected or connecting mobile network yields its
	 * extra-info string, which may be null, and then q= is dropped. No connectivity service, or
	 * any exception, leaves unknown.
	 */
	public static String getNetType(Context context) {
		String netType = NETWORK_UNKNOWN;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo netInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()){
					netType = NETWORK_WIFI;
				}else if(netInfo != null && netInfo.isConnectedOrConnecting()){
					netType = netInfo.getExtraInfo();
				}else{
					netType = NETWORK_UNKNOWN;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}

	/**
	 * GSM gives cid,lac and CDMA gives base station id,latitude,longitude, each only for a
	 * positive id. S is always prefixed, so an unknown cell gives S alone and m= is always sent.
	 * For example, GSM cid 4321 in lac 17 gives S4321,17.
	 */
	private String getCellID(Context context) {
		String result = "";
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cl = tm.getCellLocation();
			if(cl instanceof GsmCellLocation){
				GsmCellLocation gsmCellLocation = (GsmCellLocation)cl;
				if(gsmCellLocation != null){
					int cell = gsmCellLocation.getCid();
					int lac = gsmCellLocation.getLac();
					if(cell > 0){
						result = String.valueOf(cell) + "," + String.valueOf(lac);					
					}					
				}
			}else if(cl instanceof CdmaCellLocation){
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cl;
				if(cdmaCellLocation != null){
					int cell = cdmaCellLocation.getBaseStationId();
					int lat = cdmaCellLocation.getBaseStationLatitude();
					int lon = cdmaCellLocation.getBaseStationLongitude();
					if(cell > 0){
						result = String.valueOf(cell) + "," + String.valueOf(lat) + "," + String.valueOf(lon);					
					}					
				}
			}
		}catch(Exception e){			
		}		
		return "S" + result;
	}		
	/**
	 * String concatenation turns a null ID into the text null, so hashing never meets null; the
	 * Android ID hash fills the high 64 bits, and the device and serial hashes fill the low 64.
	 */
	public String getUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(context
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Joins 02, ffff and 1106 with a mask of four presence digits, for imei, imsi, mac and the
	 * UUID. Then comes an MD5 of imei+imsi+mac, or of the UUID when all three are empty. Set imei
	 * and imsi, an empty mac and a UUID give mask 1101.
	 */
	public String getGid(Context context) {
		String deviceid = "";
		String ostype = "02";
		String modeltype = "ffff";
		String appid = "1106";

		String uuid = getUUID(context);
		StringBuffer mask = new StringBuffer();
		mask.append(TextUtils.isEmpty(imei) ? "0" : "1");
		mask.append(TextUtils.isEmpty(imsi) ? "0" : "1");
		mask.append(TextUtils.isEmpty(mac) ? "0" : "1");
		mask.append(TextUtils.isEmpty(uuid) ? "0" : "1");

		if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imsi)
				&& TextUtils.isEmpty(mac)) {
			deviceid = MD5Utils.MD5(uuid);
		} else {
			deviceid = MD5Utils.MD5(imei + imsi + mac);
		}

		return ostype + modeltype + appid + mask.toString() + deviceid;
	}

	/**
	 * Returns null when the lookup throws.
	 */
	public PackageInfo getPackageInfo(Context context){
		PackageInfo packInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packInfo;
	}
}
