/*
 * Back-arrow handler attached in setupView; it moves the WebView back one history entry and does
 * nothing when there is no back history.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;

class NavigateBackClickListener implements View.OnClickListener {

	final UpsaleToPremiumFragment2 upsaleFragment;

	NavigateBackClickListener( UpsaleToPremiumFragment2 upsaleFragment) {
		this.upsaleFragment = upsaleFragment;
	}

	@Override
	public void onClick(View v) {
		if (upsaleFragment.webView.canGoBack()) upsaleFragment.webView.goBack();
	}
}
