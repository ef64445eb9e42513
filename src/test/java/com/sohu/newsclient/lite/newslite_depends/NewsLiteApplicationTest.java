/*
 * Checks under Robolectric that the manifest makes NewsLiteApplication the running application,
 * and that the application reports the package name the tests expect.
 */
package com.sohu.newsclient.lite.newslite_depends;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsLiteApplicationTest {

	@Test
	public void theManifestStartsTheApp() {
		assertEquals(NewsLiteApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertEquals("com.sohu.newsclient.lite.newslite_depends", RuntimeEnvironment.getApplication().getPackageName());
	}
}
