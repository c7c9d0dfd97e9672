package org.solovyev.android.checkout;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Checkout library's Inventory.Products (obfuscated name bk): the products of an
 * inventory, by product type.
 */
public class bk implements Iterable<bj> {

	private final Map<String, bj> products;

	bk(Map<String, bj> products) {
		this.products = products;
	}

	/** get(product): a product type the app does not sell is unsupported, with no skus. */
	public bj a(String product) {
		bj result = products.get(product);
		return result != null ? result : new bj(false, Collections.<cs>emptyList(), Collections.<bu>emptyList());
	}

	@Override
	public Iterator<bj> iterator() {
		return products.values().iterator();
	}
}
