package org.solovyev.android.checkout;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Checkout library's Billing.DefaultConfiguration (obfuscated name o, as the app
 * names it): what the app tells the billing.
 */
public abstract class o {

	/** getPublicKey() */
	public abstract String a();

	/** getFallbackInventory(checkout, onLoadExecutor): none, unless the app gives one. */
	public bh a(aj checkout, Executor onLoadExecutor) {
		return null;
	}
}
