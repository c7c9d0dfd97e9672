/*
 * Checks that the legal notice screen loads licenses.html from the app's assets into its web view,
 * and that this asset exists and mentions the Apache License.
 */
package com.mirorix.vipre.ui.legalnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mirorix.vipre.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalNoticeActivityTest {

	@Test
	public void showsTheLicencesPageFromTheAssets() throws Exception {
		LegalNoticeActivity activity = Robolectric.buildActivity(LegalNoticeActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.detail_web_view);

		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/licenses.html", url);
		try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License"));
		}
	}
}
