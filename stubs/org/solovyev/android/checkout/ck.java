package org.solovyev.android.checkout;

import android.content.Context;

/**
 * Stand-in for the Checkout library's RobotmediaDatabase (obfuscated name ck).
 */
public final class ck {

	private ck() {
	}

	/** exists(context): whether AndroidBillingLibrary's database of transactions is on the device. */
	public static boolean a(Context context) {
		return context.getDatabasePath("billing.db").exists();
	}
}
