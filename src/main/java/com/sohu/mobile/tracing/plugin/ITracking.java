/*
 * Contract for an ad exposure tracking plugin: it is set up with a Context, stores exposure
 * records with their URL, VAST tag and action, and offers upload-failure, log and version hooks.
 */
package com.sohu.mobile.tracing.plugin;

import android.content.Context;

import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;

public interface ITracking {
	String DELAYTRACK = "delaytrack"; // 延时投放标记位
	String ERRORCODE = "errorcode"; // 错误代码标记

	void init(Context context);

	void saveTracking2Db(Plugin_ExposeAdBoby exposeBody, String url,
			Plugin_VastTag vastTag, Plugin_ExposeAction exposeAction);

	void uploadFaile();

	void closeLog();
	
	void setVersion(String version);
}
