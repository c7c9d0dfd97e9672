/*
 * Shows the bundled license page from the app's assets in a WebView inside the sliding-menu
 * activity frame, and starts the menu helper only once creation has finished.
 */
package com.mirorix.vipre.ui.legalnotice;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;

public class LegalNoticeActivity extends SlidingBaseFragmentActivity {

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_notice_detail_webview);	
		
		
		getMenuHelper().setTitle(null, 0);
		
		webView = (WebView) findViewById(R.id.detail_web_view);
		webView.loadUrl("file:///android_asset/licenses.html");
		
		
    }

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate and onStart have both returned.
		getMenuHelper().onStart();
	}
}
