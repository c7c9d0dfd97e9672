package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Inventory (obfuscated name bh): the app's products with what
 * the store holds as owned.
 */
public class bh {

	final aj checkout;

	bh(aj checkout) {
		this.checkout = checkout;
	}

	/** whenLoaded(listener): the listener gets the products on the main thread. */
	public void a(bi listener) {
		f.post(() -> listener.a(a()));
	}

	/** getProducts() */
	public bk a() {
		return checkout.billing.products(checkout.products);
	}
}
