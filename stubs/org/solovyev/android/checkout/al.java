package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Checkout.Listener (obfuscated name al): told when billing is
 * ready, and whether each product type is supported.
 */
public interface al {

	/** onReady(requests) */
	void a(aa requests);

	/** onReady(requests, product, billingSupported) */
	void a(aa requests, String product, boolean billingSupported);
}
