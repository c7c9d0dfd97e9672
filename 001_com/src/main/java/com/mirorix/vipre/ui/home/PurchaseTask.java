/*
 * Task queued by purchase2 with a product type ("subs" or "inapp"), a vendor SKU and a device
 * payload. Its method a calls a on the given object with those values and the result of c on the
 * fragment's checkout.
 */
package com.mirorix.vipre.ui.home;

import org.solovyev.android.checkout.aa;
import org.solovyev.android.checkout.am;

class PurchaseTask extends am {

	final UpsaleToPremiumFragment2 upsaleFragment;
	final String type;
	final String sku;
	final String payload;

	PurchaseTask(UpsaleToPremiumFragment2 upsaleFragment, String type, String sku, String payload) {
		this.upsaleFragment = upsaleFragment;
		this.type = type;
		this.sku = sku;
		this.payload = payload;
	}

	@Override
	public void a(aa checkout) {
		checkout.a(type, sku, payload, upsaleFragment.checkout.c());
	}
}
