/*
 * Runs each store's billing observer against the account server from WithAccountServer: a product
 * is listed, a free device is registered, a purchase is completed through the store's test hooks,
 * and the test waits for the device to read premium.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import net.robotmedia.billing.BillingController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Store purchases reach the billing observers, are posted to the stand-in account server, and the
 * device is premium once the server says so.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingObserverTest extends WithAccountServer {

	private DeviceProvider freeDeviceOfServerSelling(String email, String sku, int months) throws Exception {
		// The server's lists are touched only under its lock, as the read in the Amazon test also
		// is.
		synchronized (server) {
			server.list("", "products").add(new JSONObject().put("vendor_sku", sku).put("type", "subscription")
					.put("duration_months", months));
		}
		DeviceProvider device = registerUserAndDevice(email);
		// The device must start free so that premium can come only from the purchase.
		assertFalse(device.isPremium());
		return device;
	}

	@Test
	public void aGooglePurchaseIsPostedAndTheServerMakesTheDevicePremium() throws Exception {
		DeviceProvider device = freeDeviceOfServerSelling("ann@example.com", "premium_year", 12);
		GoogleBillingObserver observer = new GoogleBillingObserver(context);
		BillingController.a(observer);
		try {
			// The payload names, as JSON, the device the purchase is for.
			BillingController.completePurchase(context, "premium_year", "{\"device_id\":" + device.getDeviceId() + "}");
			await("premium device", () -> DeviceProvider.getDevice(resolver).isPremium());
			// Waits until one subscription row has synced, so the subscription read below exists.
			awaitSynced(SubscriptionDataProvider.CONTENT_URI, 1);
		} finally {
			// Runs even when a wait fails, so the observer is not left registered with the static
			// BillingController for later tests.
			BillingController.b(observer);
		}
		SubscriptionDataProvider subscription = SubscriptionDataProvider.getSubscriptionData(resolver);
		assertTrue(subscription.isActive());
		assertFalse(subscription.isTrial());
		// 12 matches duration_months of the product listed for this sku.
		assertEquals(12, subscription.getDurationMonths());
	}

	@Test
	public void anAmazonPurchaseIsPostedWithThePurchaseUpdates() throws Exception {
		DeviceProvider device = freeDeviceOfServerSelling("bo@example.com", "premium_month", 1);
		AmazonBillingObserver observer = new AmazonBillingObserver(context);
		PurchasingManager.registerObserver(observer);
		// The observer must have its store user id and a saved receipt offset in that user's
		// preferences before the purchase starts.
		await("receipts restored", () -> observer.getUserId() != null
				&& context.getSharedPreferences(observer.getUserId(), Context.MODE_PRIVATE).contains("offset"));

		PurchasingManager.initiatePurchaseRequest("premium_month");
		PurchasingManager.completePurchase("premium_month");
		await("purchase posted", () -> {
			synchronized (server) {
				return !server.list(device.getDeviceId(), "purchases").isEmpty();
			}
		});
		// Refreshes the local device from the server before waiting for it to read premium.
		DeviceProvider.fetchDevice(resolver, device);
		await("premium device", () -> DeviceProvider.getDevice(resolver).isPremium());
	}
}
