package net.robotmedia.billing;

import android.app.PendingIntent;

import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in for AndroidBillingLibrary's IBillingObserver. The app implements it under the library's
 * names (GoogleBillingObserver) and under the obfuscated ones a/a/a/a/b
 * (UpsaleToPremiumFragment2). BillingController calls the library's names; each hands on to its
 * obfuscated twin unless the observer overrides it.
 */
public interface IBillingObserver {

	default void onBillingChecked(boolean supported) {
		a(supported);
	}

	default void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		a(itemId, purchaseIntent);
	}

	default void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		a(itemId, state);
	}

	default void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		a(itemId, response);
	}

	default void onTransactionsRestored() {
		b();
	}

	default void a(boolean supported) {
	}

	default void a(String itemId, PendingIntent purchaseIntent) {
	}

	default void a(String itemId, Transaction.PurchaseState state) {
	}

	default void a(String itemId, BillingRequest.ResponseCode response) {
	}

	default void b() {
	}
}
