package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Purchase.State (obfuscated name bv).
 */
public enum bv {
	PURCHASED
}
