package org.solovyev.android.checkout;

import android.app.Activity;

/**
 * Stand-in for the Checkout library's Checkout (obfuscated name aj): the app's products on a
 * billing.
 */
public class aj {

	final f billing;
	final bt products;

	aj(f billing, bt products) {
		this.billing = billing;
		this.products = products;
	}

	/** forApplication(billing, products) */
	public static aj a(f billing, bt products) {
		return new aj(billing, products);
	}

	/** forActivity(activity, checkout) */
	public static a a(Activity activity, aj checkout) {
		return new a(checkout);
	}

	/** start(listener): the listener hears when billing is ready, and which products it supports. */
	public void a(al listener) {
		billing.whenReady(listener, products);
	}

	/** loadInventory(): while billing is not connected, the configuration's fallback inventory, if it has one. */
	public bh g() {
		bh fallback = billing.connected ? null : billing.configuration.a(this, f::post);
		return fallback != null ? fallback : new bh(this);
	}
}
