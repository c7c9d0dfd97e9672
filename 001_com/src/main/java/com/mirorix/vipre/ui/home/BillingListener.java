package com.mirorix.vipre.ui.home;

/**
 * The host of the in-app billing page, told when a purchase on it completed. It is that page's
 * ResultCallback: the product bought ends the page the same way.
 */
public interface BillingListener extends ResultCallback {
	void onBillingCompleted();

	@Override
	default void onResult(String sku) {
		onBillingCompleted();
	}
}
