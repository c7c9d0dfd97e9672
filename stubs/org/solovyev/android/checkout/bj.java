package org.solovyev.android.checkout;

import java.util.List;

/**
 * Stand-in for the Checkout library's Inventory.Product (obfuscated name bj): one product type,
 * its skus and what is owned of them.
 */
public class bj {

	/** supported */
	public final boolean b;
	private final List<cs> skus;
	private final List<bu> purchases;

	bj(boolean supported, List<cs> skus, List<bu> purchases) {
		this.b = supported;
		this.skus = skus;
		this.purchases = purchases;
	}

	/** getPurchases() */
	public List<bu> a() {
		return purchases;
	}

	/** getSkus() */
	public List<cs> b() {
		return skus;
	}

	/** getPurchaseInState(sku, state) */
	public bu a(cs sku, bv state) {
		return a(sku.b, state);
	}

	/** getPurchaseInState(sku, state); every purchase owned here is PURCHASED. */
	public bu a(String sku, bv state) {
		for (bu purchase : purchases) {
			if (purchase.a.equals(sku) && state == bv.PURCHASED) {
				return purchase;
			}
		}
		return null;
	}
}
