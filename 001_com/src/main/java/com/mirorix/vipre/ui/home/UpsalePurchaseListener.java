package com.mirorix.vipre.ui.home;

import org.solovyev.android.checkout.bu;

/**
 * The purchase flow's listener: a completed purchase is posted to the server once the inventory
 * holds it, and the screen's host is told its sku. A failed one goes to BaseRequestListener.
 */
class UpsalePurchaseListener extends BaseRequestListener {

	UpsalePurchaseListener(UpsaleToPremiumFragment2 upsaleFragment) {
		super(upsaleFragment);
	}

	@Override
	public void a(Object result) {
		final bu purchase = (bu) result;
		upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "UpsalePurchaseListener::onSuccess() - sku: " + purchase.a);
		upsaleFragment.purchaseRetryCount = 0;
		upsaleFragment.inventory.a(upsaleFragment.application.getBillingListener().withSku(purchase.a));
		upsaleFragment.billingListener.onResult(purchase.a);
	}
}
