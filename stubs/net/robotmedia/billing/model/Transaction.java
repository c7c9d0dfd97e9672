package net.robotmedia.billing.model;

/**
 * Stand-in for AndroidBillingLibrary's Transaction (net.robotmedia.billing.model), under the field
 * names the app uses: one purchase of an item.
 */
public class Transaction {

	public enum PurchaseState {
		PURCHASED, EXPIRED
	}

	/** developer payload */
	public String a;
	/** notification id */
	public String b;
	/** order id */
	public String c;
	/** package name */
	public String d;
	/** product id */
	public String e;
	/** purchase state */
	public PurchaseState f;
	/** purchase time */
	public long g;
	/** purchase token */
	public String h;

	public Transaction() {
	}

	public Transaction(String orderId, String productId, String packageName, PurchaseState purchaseState,
			String notificationId, long purchaseTime, String developerPayload, String purchaseToken) {
		this.c = orderId;
		this.e = productId;
		this.d = packageName;
		this.f = purchaseState;
		this.b = notificationId;
		this.g = purchaseTime;
		this.a = developerPayload;
		this.h = purchaseToken;
	}
}
