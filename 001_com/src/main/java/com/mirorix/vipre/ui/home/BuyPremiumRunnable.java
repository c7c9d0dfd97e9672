/*
 * Carries one product JSON string to the UI thread and hands it to the fragment's buyPremium2
 * through the parent callback.
 */
package com.mirorix.vipre.ui.home;

class BuyPremiumRunnable implements Runnable {

	final BuyPremiumCallbackImpl parent;
	final String message;

	BuyPremiumRunnable(BuyPremiumCallbackImpl parent, String message) {
		this.parent = parent;
		this.message = message;
	}

	@Override
	public void run() {
		parent.upsaleFragment.buyPremium2(message);
	}
}
