/*
 * Checks the ad landing page: SdkUtils.openDetailPage starts PadDetailsActivity with the URL in
 * its intent, and the activity shows that URL in a SohuProgressWebView. The web view's chrome
 * client drives a progress bar and refuses geolocation. Its web view client keeps http(s) links
 * inside the page and hands other schemes to the system as a view intent.
 */
package com.sohu.tv.news.ads.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sohu.adsdk.webview.SohuProgressWebView;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PadDetailsActivityTest {

	@Test
	public void theDetailPageShowsItsUrlWithItsProgressAndHandsOtherLinksOn() {
		Application app = RuntimeEnvironment.getApplication();
		// The page is opened from the application context, so the started intent is read from the
		// application's shadow, not from an activity's.
		SdkUtils.openDetailPage(app, "http://ads.example/land/1001");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PadDetailsActivity.class.getName(), started.getComponent().getClassName());

		// Building the activity with the captured intent runs the same path a real launch would,
		// so the URL has to travel in the intent extras.
		PadDetailsActivity activity = Robolectric.buildActivity(PadDetailsActivity.class, started).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The progress page is expected to be the first and only child of the content root.
		SohuProgressWebView page = (SohuProgressWebView) content.getChildAt(0);
		WebView webView = page.getWebView();
		assertEquals("http://ads.example/land/1001", shadowOf(webView).getLastLoadedUrl());
		// Inside the progress page, child 0 is the ProgressBar and the WebView comes from
		// getWebView().
		ProgressBar bar = (ProgressBar) page.getChildAt(0);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, bar.getProgress());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		// At 100 the bar is hidden, not just filled, so a finished page shows no bar.
		assertEquals(View.GONE, bar.getVisibility());
		// Starts at true, so the check below passes only if the callback actually ran with allow
		// set to false; a prompt that never called back would fail it.
		final boolean[] allowed = {true};
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://ads.example",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						allowed[0] = allow;
					}
				});
		assertFalse(allowed[0]);

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An https link returns true and is loaded in the same web view, so navigation stays
		// inside the activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://ads.example/land/next"));
		assertEquals("https://ads.example/land/next", shadowOf(webView).getLastLoadedUrl());
		// A non-web scheme also returns true but leaves the page alone and goes out as
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=ad.app"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=ad.app", view.getDataString());
		// The last loaded URL is still the https one, which proves the market link was never
		// loaded in the web view.
		assertEquals("https://ads.example/land/next", shadowOf(webView).getLastLoadedUrl());
	}
}
