/*
 * Collects tracking URLs in an in-memory queue and sends them on one background thread when upload
 * is called. saveData only queues a URL. upload takes a snapshot of the queue, sends each URL by
 * GET, and removes it only on a 2xx or 3xx answer, so failed URLs wait for a later upload. When
 * location is enabled and permitted, the last network location is appended as lat and lng
 * parameters. The queue lives only in memory, so unsent URLs are lost when the process ends.
 */
package com.sohu.upload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload queue of the tracking records: saveData queues a URL, upload sends the queue by GET
 * on a worker thread. A URL that fails stays queued for the next upload.
 */
public class UploadManager {

	private static final String TAG = "UploadManager";

	private static Context appContext;
	private static boolean locationEnabled = false;
	private static final List<String> queue = new ArrayList<String>();
	/**
	 * Runs upload tasks one after another, so a later upload takes its snapshot only after the
	 * earlier one has removed what it sent.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * Keeps the application context from the first call; later calls change nothing.
	 */
	public static synchronized void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	/** When enabled, each URL sent carries the device's last known location, if the app may read it. */
	public static void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public static void saveData(Context context, String url) {
		init(context);
		synchronized (queue) {
			// Duplicates are queued as separate entries.
			queue.add(url);
		}
	}

	public static void saveExtraData(Context context, String url) {
		saveData(context, url);
	}

	public static void upload() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				List<String> sending;
				synchronized (queue) {
					// Copying under the lock lets saveData keep adding while the slow network loop
					// runs without holding the lock.
					sending = new ArrayList<String>(queue);
				}
				for (String url : sending) {
					if (send(url)) {
						synchronized (queue) {
							// remove(Object) drops only the first equal entry, so a URL queued
							// twice needs two successful sends.
							queue.remove(url);
						}
					}
				}
			}
		});
	}

	private static boolean send(String url) {
		HttpURLConnection conn = null;
		try {
			// The location suffix goes only into the request, so the queued URL stays unchanged
			// and the removal still matches it.
			conn = (HttpURLConnection) new URL(url + location(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			Log.i(TAG, "upload " + code + " " + url);
			// Success and redirect codes count as delivered; 4xx, 5xx and exceptions leave the URL
			// queued.
			return code >= 200 && code < 400;
		} catch (Exception e) {
			Log.e(TAG, "upload failed " + url + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String location(String url) {
		if (!locationEnabled || appContext == null || appContext.checkCallingOrSelfPermission(
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return last == null ? "" : (url.indexOf('?') < 0 ? "?" : "&") + "lat=" + last.getLatitude()
				+ "&lng=" + last.getLongitude();
	}
}
