package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's purchase flow (the app does not name its type): it holds the
 * listener that hears how a purchase ends, until the flow is destroyed.
 */
public class PurchaseFlow {

	cg<bu> listener;

	PurchaseFlow(cg<bu> listener) {
		this.listener = listener;
	}
}
