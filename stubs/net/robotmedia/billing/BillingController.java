package net.robotmedia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in for AndroidBillingLibrary's BillingController, under the names the app calls (a and b
 * are obfuscated: a(Context) checkBillingSupported, a(Activity, PendingIntent, Intent)
 * startPurchaseIntent, b(boolean) setDebug, a/b(IBillingObserver) register/unregisterObserver,
 * a(IConfiguration) setConfiguration). No store is reachable here: billing answers unpaid, with no
 * transactions. Only a test's own completePurchase call adds one.
 */
public class BillingController {

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final String TAG = BillingController.class.getName();
	private static final List<IBillingObserver> observers = new CopyOnWriteArrayList<>();
	private static final List<Transaction> transactions = new ArrayList<>();
	private static boolean debug;

	/** setDebug(debug) */
	public static void b(boolean value) {
		debug = value;
	}

	/** setConfiguration(configuration): no signed data comes from a store here, so its key and salt check nothing. */
	public static void a(IConfiguration value) {
	}

	/** registerObserver(observer) */
	public static void a(IBillingObserver observer) {
		observers.add(observer);
	}

	/** unregisterObserver(observer) */
	public static void b(IBillingObserver observer) {
		observers.remove(observer);
	}

	/** checkBillingSupported(context): the observers hear that billing is supported. */
	public static void a(Context context) {
		post(() -> {
			for (IBillingObserver observer : observers) {
				observer.onBillingChecked(true);
			}
		});
	}

	/** startPurchaseIntent(activity, purchaseIntent, intent) */
	public static void a(Activity activity, PendingIntent purchaseIntent, Intent intent) {
		try {
			activity.startIntentSender(purchaseIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.w(TAG, e);
		}
	}

	/** The observers hear that the transactions are restored; getTransactions holds them. */
	public static void restoreTransactions(Context context) {
		post(() -> {
			for (IBillingObserver observer : observers) {
				observer.onTransactionsRestored();
			}
		});
	}

	public static synchronized List<Transaction> getTransactions(Context context) {
		return new ArrayList<>(transactions);
	}

	public static synchronized List<Transaction> getTransactions(Context context, String itemId) {
		List<Transaction> result = new ArrayList<>();
		for (Transaction transaction : transactions) {
			if (transaction.e.equals(itemId)) {
				result.add(transaction);
			}
		}
		return result;
	}

	/**
	 * For tests only; the app never calls it. Completes a purchase of the item, as a buyer paying in
	 * the store would: the transaction is kept and the observers hear the item's new state.
	 */
	public static Transaction completePurchase(Context context, String itemId, String developerPayload) {
		String orderId = UUID.randomUUID().toString();
		Transaction transaction = new Transaction(orderId, itemId, context.getPackageName(),
				Transaction.PurchaseState.PURCHASED, orderId, System.currentTimeMillis(), developerPayload,
				UUID.randomUUID().toString());
		synchronized (BillingController.class) {
			transactions.add(transaction);
		}
		if (debug) {
			Log.d(TAG, "completePurchase() - " + itemId);
		}
		post(() -> {
			for (IBillingObserver observer : observers) {
				observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
			}
		});
		return transaction;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
