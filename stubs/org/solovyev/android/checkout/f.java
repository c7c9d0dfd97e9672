package org.solovyev.android.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Checkout library's Billing (obfuscated name f), and for the store behind it,
 * which is not reachable here: it answers unpaid. Billing is supported once connected, nothing is
 * owned, and a purchase request fails at once with the store's error answer; only a payment that a
 * test itself makes (pay) lets the next request of its sku complete. Listeners hear on the main
 * thread.
 */
public class f {

	/** the store's response code for a token that owns nothing */
	private static final int ITEM_NOT_OWNED = 8;
	/** the store's response code for a purchase it could not complete */
	private static final int ERROR = 6;
	/** skus paid for by a test, once each, until a purchase request of the sku takes the payment */
	private static final List<String> paid = new ArrayList<>();

	private final Context context;
	final o configuration;
	private final aa requests = new aa(this);
	/** owned purchases by product type */
	private final Map<String, List<bu>> owned = new HashMap<>();
	boolean connected;

	public f(Context context, o configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	/** getContext() */
	public Context a() {
		return context;
	}

	/** connect() */
	public void d() {
		connected = true;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	void whenReady(al listener, bt products) {
		post(() -> {
			listener.a(requests);
			for (String product : products.skus.keySet()) {
				listener.a(requests, product, connected);
			}
		});
	}

	synchronized bk products(bt products) {
		Map<String, bj> result = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> product : products.skus.entrySet()) {
			List<cs> skus = new ArrayList<>();
			for (String sku : product.getValue()) {
				skus.add(new cs(sku));
			}
			result.put(product.getKey(), new bj(connected, skus, new ArrayList<>(owned(product.getKey()))));
		}
		return new bk(result);
	}

	private List<bu> owned(String product) {
		List<bu> purchases = owned.get(product);
		if (purchases == null) {
			purchases = new ArrayList<>();
			owned.put(product, purchases);
		}
		return purchases;
	}

	/**
	 * A request of a sku that a test has paid for completes, as a buyer paying in the store would:
	 * the purchase is owned from then on and the listener of its purchase flow hears of it. Any
	 * other request fails at once with the store's error answer.
	 */
	synchronized void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
		cg<bu> listener = purchaseFlow != null ? purchaseFlow.listener : null;
		boolean wasPaid;
		synchronized (paid) {
			wasPaid = paid.remove(sku);
		}
		if (!wasPaid) {
			if (listener != null) {
				post(() -> listener.a(ERROR, new IllegalStateException("The purchase of " + sku + " was not paid")));
			}
			return;
		}
		String token = UUID.randomUUID().toString();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("packageName", context.getPackageName());
		data.put("productId", sku);
		data.put("purchaseTime", System.currentTimeMillis());
		data.put("developerPayload", payload);
		data.put("purchaseToken", token);
		bu purchase = new bu(sku, token, new JSONObject(data).toString());
		owned(product).add(purchase);
		if (listener != null) {
			post(() -> listener.a(purchase));
		}
	}

	synchronized void consume(String token, cg listener) {
		for (List<bu> purchases : owned.values()) {
			for (Iterator<bu> i = purchases.iterator(); i.hasNext(); ) {
				bu purchase = i.next();
				if (purchase.g.equals(token)) {
					i.remove();
					post(() -> listener.a(purchase));
					return;
				}
			}
		}
		post(() -> listener.a(ITEM_NOT_OWNED, new IllegalStateException("Nothing owned with token " + token)));
	}

	/**
	 * For tests only; the app never calls it. Pays in the store for one purchase of sku: the next
	 * purchase request of it completes.
	 */
	public static void pay(String sku) {
		synchronized (paid) {
			paid.add(sku);
		}
	}
}
