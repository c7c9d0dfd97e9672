package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's BillingRequests (obfuscated name aa): the requests the app
 * makes of the store.
 */
public class aa {

	private final f billing;

	aa(f billing) {
		this.billing = billing;
	}

	/** purchase(product, sku, payload, purchaseFlow): the request stays open, unpaid. */
	public void a(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
		billing.purchase(product, sku, payload, purchaseFlow);
	}

	/** consume(token, listener) */
	public void c(String token, cg listener) {
		billing.consume(token, listener);
	}
}
