package org.solovyev.android.checkout;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Checkout library's RobotmediaInventory (obfuscated name cl): an inventory that
 * hands its products on through the executor it is given.
 */
public class cl extends bh {

	private final Executor onLoadExecutor;

	public cl(aj checkout, Executor onLoadExecutor) {
		super(checkout);
		this.onLoadExecutor = onLoadExecutor;
	}

	@Override
	public void a(bi listener) {
		onLoadExecutor.execute(() -> listener.a(a()));
	}
}
