package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Sku (obfuscated name cs): a product on sale.
 */
public class cs {

	/** id */
	public final String b;

	cs(String id) {
		this.b = id;
	}
}
