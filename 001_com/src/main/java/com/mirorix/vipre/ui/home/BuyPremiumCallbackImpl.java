/*
 * Passes purchase requests to the fragment. It logs the product JSON and, only when in-app billing
 * is supported, posts a BuyPremiumRunnable to the UI thread; otherwise the request is dropped.
 */
package com.mirorix.vipre.ui.home;

class BuyPremiumCallbackImpl implements BuyPremiumCallback {

	final UpsaleToPremiumFragment2 upsaleFragment;

	BuyPremiumCallbackImpl( UpsaleToPremiumFragment2 upsaleFragment) {
		this.upsaleFragment = upsaleFragment;
	}

	@Override
	public void onPurchaseRequested( final String productJson) {
		upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "buyPremium(): " + productJson);
		if(upsaleFragment.inAppBillingSupported){
			upsaleFragment.getActivity().runOnUiThread(new BuyPremiumRunnable(this, productJson));
		}
	}
}
