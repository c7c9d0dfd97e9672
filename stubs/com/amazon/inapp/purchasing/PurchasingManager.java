package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Amazon In-App Purchasing (v1) PurchasingManager. No Amazon store is reachable here:
 * it answers, on the main thread, for one user whose id it makes up, and answers unpaid. A purchase
 * request stays open; only a test's own completePurchase call completes it.
 */
public final class PurchasingManager {

	private static final String userId = UUID.randomUUID().toString();
	private static final List<Receipt> receipts = new ArrayList<>();
	/** sku by request id */
	private static final Map<String, String> openRequests = new LinkedHashMap<>();
	private static BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver value) {
		observer = value;
		post(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest() {
		String requestId = UUID.randomUUID().toString();
		post(() -> observer.onGetUserIdResponse(
				new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId)));
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		String requestId = UUID.randomUUID().toString();
		Set<Receipt> update;
		Offset next;
		synchronized (PurchasingManager.class) {
			update = new LinkedHashSet<>(receipts.subList(Math.min(offset.position, receipts.size()), receipts.size()));
			next = new Offset(receipts.size());
		}
		post(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, update, next, false)));
		return requestId;
	}

	/** The request stays open: nothing is paid until completePurchase. */
	public static synchronized String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		openRequests.put(requestId, sku);
		return requestId;
	}

	/**
	 * For tests only; the app never calls it. Completes the oldest open purchase request of the
	 * subscription sku, as a buyer paying in the store would: the receipt is kept for purchase
	 * updates and the observer hears that the purchase succeeded. Returns null, and does nothing,
	 * when no request of sku is open.
	 */
	public static PurchaseResponse completePurchase(String sku) {
		PurchaseResponse response = null;
		synchronized (PurchasingManager.class) {
			for (Map.Entry<String, String> request : openRequests.entrySet()) {
				if (request.getValue().equals(sku)) {
					openRequests.remove(request.getKey());
					Receipt receipt = new Receipt(sku, Item.ItemType.SUBSCRIPTION, UUID.randomUUID().toString(),
							new SubscriptionPeriod(new Date(), null));
					receipts.add(receipt);
					response = new PurchaseResponse(request.getKey(), userId,
							PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
					break;
				}
			}
		}
		if (response != null) {
			PurchaseResponse done = response;
			post(() -> observer.onPurchaseResponse(done));
		}
		return response;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
