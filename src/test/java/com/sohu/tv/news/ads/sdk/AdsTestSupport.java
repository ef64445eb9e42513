/*
 * Helpers the ads tests share. sdkContext initialises the SDK's static parts and returns the
 * context they keep; setNetwork sets the shadow network on a context. awaitHit and hitSeen search
 * the requests StubServer records: the first waits, the second checks once.
 */
package com.sohu.tv.news.ads.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.parser.SwitchPrefs;
import com.sohu.upload.UploadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/**
 * Shared by the ads SDK's tests. The SDK's singletons keep the first context they are given in a
 * sandbox, so the tests set the network on that context.
 */
public final class AdsTestSupport {

	private AdsTestSupport() {
	}

	/** The context that SdkUtils and the tracking singletons hold, after initialising them. */
	public static Context sdkContext() {
		// init runs before getAppContext, and the other singletons are then given the context
		// SdkUtils returns, so all of them share it.
		SdkUtils.init(RuntimeEnvironment.getApplication());
		Context context = SdkUtils.getAppContext();
		SwitchPrefs.init(context);
		UploadManager.init(context);
		TrackingManager.getInstance().init(context);
		return context;
	}

	public static void setNetwork(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is always Wi-Fi; only its states switch between connected and disconnected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Waits up to 30 s for a request to the stand-in server containing the text; idles the main looper. */
	public static String awaitHit(String text) throws InterruptedException {
		// 600 rounds of 50 ms make the 30 s. On a timeout, null is returned rather than an
		// assertion failure, so callers check the result themselves.
		for (int i = 0; i < 600; i++) {
			for (String hit : StubServer.hits()) {
				if (hit.contains(text)) {
					return hit;
				}
			}
			// The main looper is idled only when the caller runs on it; other callers just sleep
			// between checks.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Checks only the hits recorded so far, without waiting.
	 */
	public static boolean hitSeen(String text) {
		for (String hit : StubServer.hits()) {
			if (hit.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
