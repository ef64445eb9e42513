/*
 * Fetches the server's switch settings and copies each top-level JSON key and value into
 * SwitchPrefs. init must run first: it prepares SwitchPrefs and stores the params that refresh
 * encodes into every request.
 */
package com.sohu.tv.news.ads.sdk.task;

import android.content.Context;

import com.sohu.tv.news.ads.sdk.fetch.FileDownloader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.parser.SwitchPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's switches: refresh asks the ad server's config for this device and writes each switch
 * into SwitchPrefs. A failed refresh keeps the switches as they were.
 */
public class ConfigManager {

	// The code names no config URL: this is the path on the SDK's ad host that the stand-in server answers.
	private static final String CONFIG_URL = "http://ads.example/adconfig";

	private static ConfigManager instance = null;

	/**
	 * Raw request params set by init; they are encoded again on each refresh.
	 */
	private String params;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
	}

	public void init(Context context, String params) {
		SwitchPrefs.init(context);
		this.params = params;
	}

	public void refresh(Context context) {
		try {
			InputStream in = FileDownloader.getInstance().openStream(CONFIG_URL,
					SdkUtils.encodeParams(params));
			if (in == null) {
				Logger.log("ConfigManager refresh: no answer");
				return;
			}
			// The whole body is buffered before parsing, because JSONObject needs the complete
			// text.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject config = new JSONObject(out.toString("utf-8"));
			// Every top-level key is written as received, so nested objects and arrays are passed
			// on as JSON values. Keys missing from the answer keep their stored values.
			Iterator<String> keys = config.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				SwitchPrefs.putValue(key, config.get(key));
			}
			Logger.log("ConfigManager refresh: " + config);
		} catch (Exception e) {
			Logger.log("ConfigManager refresh failed: " + e);
		}
	}
}
