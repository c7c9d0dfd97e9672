/*
 * Forward-arrow handler attached in setupView; it moves the WebView forward one history entry and
 * does nothing when there is no forward history.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;

class NavigateForwardClickListener implements View.OnClickListener {

	final UpsaleToPremiumFragment2 upsaleFragment;

	NavigateForwardClickListener(UpsaleToPremiumFragment2 upsaleFragment) {

		this.upsaleFragment = upsaleFragment;
	}

	@Override
	public void onClick(View v) {
		if (upsaleFragment.webView.canGoForward()) upsaleFragment.webView.goForward();
	}
}
