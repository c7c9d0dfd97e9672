/*
 * Exposes buyPremium to WebView JavaScript through @JavascriptInterface and forwards the SKU to
 * the listener; with a null listener the call does nothing.
 */
package com.mirorix.vipre.ui.home;

import android.webkit.JavascriptInterface;

public class JavaScriptCallback {
	private BuyPremiumCallback listener;
	
	public JavaScriptCallback(BuyPremiumCallback listener) {
		this.listener = listener;
	}
	
	@JavascriptInterface
	public void buyPremium(String sku) {
		if (listener != null) {
			listener.onPurchaseRequested(sku);
		}
	}
}
