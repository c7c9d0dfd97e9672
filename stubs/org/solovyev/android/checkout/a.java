package org.solovyev.android.checkout;

import android.content.Intent;

/**
 * Stand-in for the Checkout library's ActivityCheckout (obfuscated name a): a checkout for one
 * screen, with the purchase flow whose listener hears how its purchases end.
 */
public class a extends aj {

	private PurchaseFlow purchaseFlow;

	a(aj checkout) {
		super(checkout.billing, checkout.products);
	}

	/** start() */
	public void f() {
		billing.d();
	}

	/** stop(): the purchase flow ends too. */
	public void a() {
		b();
	}

	/** createPurchaseFlow(listener) */
	public void a(cg<bu> listener) {
		purchaseFlow = new PurchaseFlow(listener);
	}

	/** getPurchaseFlow() */
	public PurchaseFlow c() {
		return purchaseFlow;
	}

	/** destroyPurchaseFlow(): its listener hears no more. */
	public void b() {
		if (purchaseFlow != null) {
			purchaseFlow.listener = null;
			purchaseFlow = null;
		}
	}

	/** whenReady(listener) */
	public void b(al listener) {
		billing.whenReady(listener, products);
	}

	/**
	 * onActivityResult(requestCode, resultCode, data): no store screen is started here, so no
	 * result is the checkout's.
	 */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
