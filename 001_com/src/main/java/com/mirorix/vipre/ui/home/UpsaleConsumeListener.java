package com.mirorix.vipre.ui.home;

/**
 * The consume request's listener: once the owned in-app item is consumed, the pending product is
 * bought again. A failed consume goes to BaseRequestListener.
 */
class UpsaleConsumeListener extends BaseRequestListener {

	UpsaleConsumeListener(UpsaleToPremiumFragment2 upsaleFragment) {
		super(upsaleFragment);
	}

	@Override
	public void a(Object result) {
		upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "UpsaleConsumeListener::onSuccess()");
		if (upsaleFragment.pendingProductJson != null) {
			upsaleFragment.buyPremium2(upsaleFragment.pendingProductJson);
		}
	}
}
