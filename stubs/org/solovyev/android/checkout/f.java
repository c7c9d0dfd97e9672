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
 * owned, and a purchase request stays open; only a test's own completePurchase call completes one.
 * Listeners hear on the main thread.
 */
public class f {

	/** the store's response code for a token that owns nothing */
	private static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	final o configuration;
	private final aa requests = new aa(this);
	/** owned purchases by product type */
	private final Map<String, List<bu>> owned = new HashMap<>();
	private final List<OpenPurchase> open = new ArrayList<>();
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

	synchronized void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
		open.add(new OpenPurchase(product, sku, payload, purchaseFlow));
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
	 * For tests only; the app never calls it. Completes the oldest open purchase request of sku, as
	 * a buyer paying in the store would: the purchase is owned from then on and the listener of its
	 * purchase flow hears of it. Returns null, and does nothing, when no request of sku is open.
	 */
	public synchronized bu completePurchase(String sku) {
		for (OpenPurchase request : open) {
			if (request.sku.equals(sku)) {
				open.remove(request);
				String token = UUID.randomUUID().toString();
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("packageName", context.getPackageName());
				data.put("productId", sku);
				data.put("purchaseTime", System.currentTimeMillis());
				data.put("developerPayload", request.payload);
				data.put("purchaseToken", token);
				bu purchase = new bu(sku, token, new JSONObject(data).toString());
				owned(request.product).add(purchase);
				cg<bu> listener = request.purchaseFlow.listener;
				if (listener != null) {
					post(() -> listener.a(purchase));
				}
				return purchase;
			}
		}
		return null;
	}

	private static final class OpenPurchase {
		final String product;
		final String sku;
		final String payload;
		final PurchaseFlow purchaseFlow;

		OpenPurchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
			this.product = product;
			this.sku = sku;
			this.payload = payload;
			this.purchaseFlow = purchaseFlow;
		}
	}
}
