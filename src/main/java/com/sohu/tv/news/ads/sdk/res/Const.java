package com.sohu.tv.news.ads.sdk.res;

/**
 * The SDK's settings and shared flags.
 */
public class Const {
	/** The host app's id, set by SdkFactory.prepare. */
	public static String APPID = "news";
	/** The host app's version, set by SdkFactory.setAppVersion or read from the package. */
	public static String APPV = "";
	/** Connect and read time-out of the ad requests, in milliseconds. */
	public static int TimeOut = 5000;
	/** Cache file of the rotation numbers per item space. */
	public static final String FILE_TURN = "adturn";
	/** The rotation number runs from 1 to this and starts over. */
	public static int MAX_TURN_NUM = 3;
	/** Set while a video ad's click page is open, so the play time-out does not fire. */
	public static boolean adClicked = false;
	/** When the video ad's play time-out started, in milliseconds. */
	public static long TimeOutStart = 0;
}
