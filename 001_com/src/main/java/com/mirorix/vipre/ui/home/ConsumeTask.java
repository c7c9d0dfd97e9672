/*
 * Task queued by consume2. Its method a calls c on the given object with the stored sku and
 * listener, which buyPremium2 supplies as an UpsaleConsumeListener.
 */
package com.mirorix.vipre.ui.home;

import org.solovyev.android.checkout.aa;
import org.solovyev.android.checkout.am;
import org.solovyev.android.checkout.cg;

class ConsumeTask extends am {

	final UpsaleToPremiumFragment2 upsaleFragment;
	final String sku;
	final cg listener;

	ConsumeTask(UpsaleToPremiumFragment2 upsaleFragment, String sku, cg listener) {
		this.upsaleFragment = upsaleFragment;
		this.sku = sku;
		this.listener = listener;
	}

	@Override
	public void a(aa checkout) {
		checkout.c(sku, listener);
	}
}
