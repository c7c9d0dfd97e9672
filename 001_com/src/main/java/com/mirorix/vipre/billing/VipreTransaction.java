package com.mirorix.vipre.billing;

import com.mirorix.vipre.db.DbBase;

import net.robotmedia.billing.model.Transaction;

/**
 * A store transaction as the account server takes it at "<base>/accounts/purchase": the store's
 * order, item, state, time and token, and the developer payload under "payload". It is only
 * serialized, never stored.
 */
public class VipreTransaction extends DbBase {

	public VipreTransaction(Transaction transaction) {
		putValue("order_id", transaction.c);
		putValue("package_name", transaction.d);
		putValue("product_id", transaction.e);
		putValue("purchase_state", String.valueOf(transaction.f));
		putValue("purchase_time", transaction.g);
		putValue("payload", transaction.a);
		putValue("purchase_token", transaction.h);
	}

	@Override
	public String getTableName() {
		return "transaction";
	}
}
