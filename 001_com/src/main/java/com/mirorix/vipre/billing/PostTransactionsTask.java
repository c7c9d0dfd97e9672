package com.mirorix.vipre.billing;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.net.ResponseStatus;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.List;

import net.robotmedia.billing.model.Transaction;

/**
 * Posts store transactions to the account server, one request each, under the local user's
 * token. The server decides what they are worth: once it took one, the device and its
 * subscription are fetched again, so the premium state follows what the server says.
 */
public class PostTransactionsTask extends AbstractTask {

	private final List<Transaction> transactions;

	public PostTransactionsTask(Context context, List<Transaction> transactions) {
		super(context, "com.mirorix.vipre.billing.PostTransactionsTask");
		this.transactions = transactions;
	}

	@Override
	public Task runTask() {
		ContentResolver resolver = getContext().getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(resolver);
		String url = HttpRequestHelper.getBaseUrl(getContext()) + "/accounts/purchase";
		boolean posted = false;
		for (Transaction transaction : transactions) {
			logDebug("posting transaction of " + transaction.e + " to: " + url);
			ResponseStatus status = HttpRequestHelper.postJson(getContext(), url, user,
					new VipreTransaction(transaction).valuesToJson(false)).getStatus();
			if (status.isSuccess() || status.isAccepted()) {
				posted = true;
			} else {
				logDebug("failed posting transaction: " + status.getCode() + " " + status.getBody());
			}
		}
		if (posted) {
			DeviceProvider.fetchDevice(resolver, DeviceProvider.getDevice(resolver));
			SubscriptionDataProvider.fetchSubscription(resolver);
		}
		return this;
	}
}
