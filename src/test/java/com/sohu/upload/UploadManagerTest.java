/*
 * Checks that UploadManager, with location enabled and a coarse-location permission granted,
 * appends the last known network location to each saved tracking URL before sending. saveData
 * queues a URL, upload sends the queue, and AdsTestSupport.awaitHit waits for the stub server to
 * see the request.
 */
package com.sohu.upload;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class UploadManagerTest {

	@Test
	public void withLocationEnabledEachUrlCarriesTheLastKnownLocation() throws Exception {
		Context context = AdsTestSupport.sdkContext();
		// Without this permission no location is added, so the grant must come before the upload.
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location last = new Location(LocationManager.NETWORK_PROVIDER);
		last.setLatitude(39.5);
		last.setLongitude(116.25);
		// The network provider's last fix is the one the URLs are expected to carry.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
		UploadManager.setLocationEnabled(true);

		try {
			UploadManager.saveData(context, "http://tracking.example/count/loc?m=1");
			UploadManager.saveData(context, "http://tracking.example/count/loc2");
			UploadManager.upload();
			// A URL that already has a query gets "&lat=…&lng=…".
			assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/loc?m=1&lat=39.5&lng=116.25"));
			// A URL without a query gets "?lat=…&lng=…".
			assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/loc2?lat=39.5&lng=116.25"));
		} finally {
			// the SDK's context lives on in this sandbox: later tests' URLs carry no location
			shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
	}
}
