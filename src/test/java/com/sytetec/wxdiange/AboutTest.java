/*
 * Checks that About fills its page template with the installed version before handing the page to
 * the WebView.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About shows the about page with the app's version. */
public class AboutTest extends StubServerTest {

	@Test
	public void aboutPageCarriesTheVersion() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// Reads the HTML the activity passed to loadDataWithBaseURL, as Robolectric's WebView
		// shadow records it.
		String page = shadowOf((WebView) about.findViewById(R.id.about_body)).getLastLoadDataWithBaseURL().data;
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		// The page is the failure message, so a mismatch prints it; version_str must be directly
		// followed by versionName.
		assertTrue(page, page.contains(about.getString(R.string.version_str) + version));
		assertFalse(page.contains("{{version}}"));
	}
}
