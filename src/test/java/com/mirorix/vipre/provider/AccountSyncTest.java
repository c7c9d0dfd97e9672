/*
 * Tests the providers end to end against the account server. Each test either writes through a
 * provider or queries a remote or content URI, which starts the REST call. It then waits with
 * awaitSynced until the local URI holds the expected number of rows with no call pending. Finally
 * it compares the local row's REST status and fields with the records the server kept. Sign-up, a
 * duplicate email, configuration fetch and save, build and system information, subscription and
 * products, and the two lists synced from the server are covered.
 */
package com.mirorix.vipre.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The providers as the app calls them, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest extends WithAccountServer {

	@Test
	public void signUpAndNewDeviceTakeTheServersIds() throws Exception {
		DeviceProvider device = registerUserAndDevice("ann@example.com");

		UserProvider user = UserProvider.loadLocalUser(resolver);
		assertEquals("201", user.getRestStatus());
		assertEquals("ann@example.com", server.users.get(user.getUserId()).getString("email"));
		assertNotNull(user.getAccessToken());
		assertEquals("201", device.getRestStatus());
		assertEquals("Ann's phone", server.devices.get(device.getDeviceId()).getString("name"));
		// deviceOwners maps each device id to the id of the user who registered it, so this checks
		// that the device was created under the signed-up user.
		assertEquals(user.getUserId(), server.deviceOwners.get(device.getDeviceId()));
	}

	@Test
	public void signUpWithATakenEmailLeavesTheErrorOnTheRow() throws Exception {
		UserProvider.insertEmailUser(context, "bob@example.com", "secret", true);
		// Waiting after each sign-up orders the requests, so the second one for the same email
		// reaches the server only after the first is stored.
		awaitSynced(UserProvider.LOCAL_CONTENT_URI, 1);
		UserProvider.insertEmailUser(context, "bob@example.com", "other", false);
		awaitSynced(UserProvider.LOCAL_CONTENT_URI, 1);

		UserProvider user = UserProvider.loadLocalUser(resolver);
		assertEquals("422", user.getRestStatus());
		// The row exists but carries a 422 status, and hasUser does not count it as a user.
		assertFalse(UserProvider.hasUser(resolver));
		assertEquals("Email has already been taken.", user.getErrorMessage());
		// The message and the first detail both come from the server's error reply stored on the
		// row.
		assertEquals("has already been taken", user.getFirstDetailValue());
	}

	@Test
	public void configurationIsFetchedAndSavedBack() throws Exception {
		DeviceProvider device = registerUserAndDevice("cy@example.com");
		assertFalse(DeviceConfigurationProvider.hasConfiguration(resolver));

		// A query on CONTENT_URI only starts the fetch, so its cursor is closed at once and the
		// result is read from LOCAL_URI after syncing.
		resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
		assertEquals("200", config.getRestStatus());
		// The fetched defaults have scanning on and contacts backup off, so the save below is a
		// real change.
		assertTrue(config.isValid() && config.isScanEnabled() && !config.isBackupContacts());

		config.setBackupContacts(true).save(resolver);
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		assertEquals("200", DeviceConfigurationProvider.load(resolver).getRestStatus());
		// The change is checked on the server's stored configuration, not only on the local row.
		assertTrue(server.record(device.getDeviceId(), "configuration").getBoolean("backup_contacts"));
	}

	@Test
	public void buildAndSystemInformationArePosted() throws Exception {
		DeviceProvider device = registerUserAndDevice("dee@example.com");

		resolver.insert(BuildInformationProvider.CONTENT_URI, BuildInformationProvider.create().getValues());
		resolver.insert(SystemInformationProvider.CONTENT_URI, SystemInformationProvider.create().getValues());
		awaitSynced(BuildInformationProvider.LOCAL_URI, 1);
		awaitSynced(SystemInformationProvider.LOCAL_URI, 1);

		assertTrue(BuildInformationProvider.load(resolver).isReady());
		assertTrue(SystemInformationProvider.load(resolver).isReady());
		// Expected values come from the running Build and JVM, so this holds on any machine.
		assertEquals(Build.VERSION.RELEASE, server.record(device.getDeviceId(), "build_information").getString("release"));
		assertEquals(System.getProperty("os.name"), server.record(device.getDeviceId(), "system_information").getString("os_name"));
	}

	@Test
	public void subscriptionAndProductsAreFetched() throws Exception {
		DeviceProvider device = registerUserAndDevice("eve@example.com");
		// A trial whose expiry lies in the past, which is why isTrialExpired is expected to be
		// true.
		server.putRecord(device.getDeviceId(), "subscription", new JSONObject()
				.put("active", true).put("trial", true).put("expires_at", "2001-02-03T04:05:06Z").put("duration_months", 0));
		// Products are kept under the key "", not under a device id.
		server.list("", "products").add(new JSONObject().put("vendor_sku", "premium_year").put("type", "subscription"));

		SubscriptionDataProvider.fetchSubscription(resolver);
		resolver.query(ProductProvider.REMOTE_URI, null, null, null, null).close();
		awaitSynced(SubscriptionDataProvider.CONTENT_URI, 1);
		awaitSynced(ProductProvider.CONTENT_URI, 1);

		SubscriptionDataProvider subscription = SubscriptionDataProvider.getSubscriptionData(resolver);
		assertTrue(subscription.isActive() && subscription.isTrial() && subscription.isTrialExpired());
		assertEquals("2001-02-03T04:05:06Z", subscription.getExpiresAt());
		Cursor products = resolver.query(ProductProvider.CONTENT_URI, null, null, null, null);
		products.moveToFirst();
		assertEquals("premium_year", products.getString(products.getColumnIndex("vendor_sku")));
		products.close();
	}

	@Test
	public void phoneNumberListFollowsTheServer() throws Exception {
		DeviceProvider device = registerUserAndDevice("fay@example.com");
		java.util.List<JSONObject> numbers = server.list(device.getDeviceId(), "phone_numbers");
		numbers.add(new JSONObject().put("phone_number_id", "p1").put("phone_number", "555-0101"));
		numbers.add(new JSONObject().put("phone_number_id", "p2").put("phone_number", "555-0102"));

		resolver.query(PhoneNumberSyncProvider.REMOTE_URI, null, null, null, null).close();
		awaitSynced(PhoneNumberSyncProvider.CONTENT_URI, 2);
		// After the second fetch only p2 is left, so rows that the server no longer lists must be
		// removed locally, not only new rows added.
		numbers.remove(0);
		resolver.query(PhoneNumberSyncProvider.REMOTE_URI, null, null, null, null).close();
		awaitSynced(PhoneNumberSyncProvider.CONTENT_URI, 1);

		assertEquals("p2", PhoneNumberSyncProvider.findByNumberId(resolver, PhoneNumberSyncProvider.CONTENT_URI, "p2")
				.getPhoneNumberId());
	}

	@Test
	public void blockedPhraseListFollowsTheServer() throws Exception {
		DeviceProvider device = registerUserAndDevice("gus@example.com");
		java.util.List<JSONObject> phrases = server.list(device.getDeviceId(), "blocked_phrases");
		phrases.add(new JSONObject().put("blocked_phrase_id", "b1").put("phrase", "win a prize"));
		phrases.add(new JSONObject().put("blocked_phrase_id", "b2").put("phrase", "send money"));

		resolver.query(BlockedPhrasesSyncProvider.REMOTE_URI, null, null, null, null).close();
		awaitSynced(BlockedPhrasesSyncProvider.CONTENT_URI, 2);
		// Removes "send money" (b2), so the remaining phrase must still map to b1.
		phrases.remove(1);
		resolver.query(BlockedPhrasesSyncProvider.REMOTE_URI, null, null, null, null).close();
		awaitSynced(BlockedPhrasesSyncProvider.CONTENT_URI, 1);

		assertEquals("b1", BlockedPhrasesSyncProvider.getByPhrase(resolver, BlockedPhrasesSyncProvider.CONTENT_URI,
				"win a prize").getValues().getAsString("blocked_phrase_id"));
	}
}
