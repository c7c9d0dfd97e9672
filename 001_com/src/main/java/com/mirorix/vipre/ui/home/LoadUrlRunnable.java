/*
 * Posted to the WebView by postUrl2, so the url is loaded later on the UI thread through
 * loadUrlOnUiThread.
 */
package com.mirorix.vipre.ui.home;

class LoadUrlRunnable implements Runnable {

	final UpsaleToPremiumFragment2 upsaleFragment;
	final String url;

	LoadUrlRunnable(UpsaleToPremiumFragment2 upsaleFragment, String url){
		this.upsaleFragment = upsaleFragment;
		this.url = url;
	}

	@Override
	public void run() {
		upsaleFragment.loadUrlOnUiThread(url);
	}
}
