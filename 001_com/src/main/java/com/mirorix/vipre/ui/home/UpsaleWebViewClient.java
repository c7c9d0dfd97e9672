/*
 * Web client for the fragment's WebView. While a page loads it shows the spinner and hides the
 * WebView. When loading finishes it swaps them back, records the finished url for saveState, and
 * shows each arrow only when history exists in that direction.
 */
package com.mirorix.vipre.ui.home;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class UpsaleWebViewClient extends WebViewClient {

	final UpsaleToPremiumFragment2 upsaleFragment;

	UpsaleWebViewClient( UpsaleToPremiumFragment2 upsaleFragment){
		super();
		this.upsaleFragment = upsaleFragment;
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap facIcon) {
		super.onPageStarted(view, url, facIcon);
		upsaleFragment.loadingSpinner.setVisibility(View.VISIBLE);
		upsaleFragment.webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets this WebView load every link itself instead of passing it to
		// another app.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		upsaleFragment.loadingSpinner.setVisibility(View.GONE);
		upsaleFragment.webView.setVisibility(View.VISIBLE);
		upsaleFragment.url = url;
		updateNavigationButtons();
	}

	void updateNavigationButtons() {
		upsaleFragment.navigateBackButton.setVisibility(upsaleFragment.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		upsaleFragment.navigateForwardButton.setVisibility(upsaleFragment.webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}
}
