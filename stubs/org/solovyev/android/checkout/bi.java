package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Inventory.Listener (obfuscated name bi).
 */
public interface bi {

	/** onLoaded(products) */
	void a(bk products);
}
