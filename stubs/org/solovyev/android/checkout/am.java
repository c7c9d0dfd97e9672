package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Checkout.EmptyListener (obfuscated name am): a listener that
 * does nothing unless overridden.
 */
public abstract class am implements al {

	@Override
	public void a(aa requests) {
	}

	@Override
	public void a(aa requests, String product, boolean billingSupported) {
	}
}
