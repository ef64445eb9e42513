/*
 * Holds process-wide plugin settings in one eagerly created instance: automatic upgrade checks,
 * restart after a crash, and a channel ID. The setters only store values, and nothing in this
 * class applies them.
 */
package com.sohu.android.plugin;

public class STeamerConfiguration {
	/**
	 * Created during class initialisation, so every getInstance call returns this same object.
	 */
	private static STeamerConfiguration singleInstance = new STeamerConfiguration();
	public static STeamerConfiguration getInstance(){
		return singleInstance;
	}
	
	private boolean checkUpgradeAuto = true;//default 
	private boolean crashRestart = false;//default
	/**
	 * Starts empty; setChannelID stores whatever it is given without checking it.
	 */
	private String channelID = "";
	private STeamerConfiguration(){}
	/**
	 * 设置是否自动检查更新
	 * 
	 * @param enable 为假表示不自动检查
	 */
	public void setCheckUpgradeAuto(boolean enable) {
		checkUpgradeAuto = enable;
	}
	public boolean isCheckUpgradeAuto() {
		return checkUpgradeAuto;
	}
	/**
	 * 设置出现crash之后是否自动重启
	 * @param enable 为真则crash之后自动重启
	 */
	public void setCrashRestartEnable(boolean enable) {
		crashRestart = enable;
	}
	public boolean isCrashRestartEnable() {
		return crashRestart;
	}
	
	/**
	 * 设置渠道号
	 * @param channelID 渠道号
	 */
	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}
	public String getChannelID() {
		return channelID;
	}
}
