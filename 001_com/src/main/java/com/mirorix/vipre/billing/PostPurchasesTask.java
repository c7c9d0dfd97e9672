package com.mirorix.vipre.billing;

import android.content.Context;

import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.model.Transaction;

import org.json.JSONObject;
import org.solovyev.android.checkout.bu;

/**
 * Posts the purchases the Checkout inventory holds as owned, as store transactions: each one's
 * order, time and payload come from its purchase data.
 */
public class PostPurchasesTask extends PostTransactionsTask {

	public PostPurchasesTask(Context context, List<bu> purchases) {
		super(context, toTransactions(context, purchases));
	}

	private static List<Transaction> toTransactions(Context context, List<bu> purchases) {
		List<Transaction> transactions = new ArrayList<Transaction>();
		for (bu purchase : purchases) {
			JSONObject data = HttpRequestHelper.parseJsonObject(purchase.i);
			transactions.add(new Transaction(data.optString("orderId", purchase.g), purchase.a,
					data.optString("packageName", context.getPackageName()), Transaction.PurchaseState.PURCHASED,
					null, data.optLong("purchaseTime"), data.optString("developerPayload", null), purchase.g));
		}
		return transactions;
	}
}
