package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's Purchase (obfuscated name bu): an owned product.
 */
public class bu {

	/** sku */
	public final String a;
	/** token */
	public final String g;
	/** data: the purchase as JSON */
	public final String i;

	bu(String sku, String token, String data) {
		this.a = sku;
		this.g = token;
		this.i = data;
	}
}
