package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Checkout library's Products (obfuscated name bt): the skus the app sells, by
 * product type ("subs", "inapp").
 */
public class bt {

	final Map<String, List<String>> skus = new LinkedHashMap<>();

	/** create() */
	public static bt a() {
		return new bt();
	}

	/** add(product, skus) */
	public bt a(String product, List<String> productSkus) {
		skus.put(product, new ArrayList<>(productSkus));
		return this;
	}
}
