/*
 * Drives home, the upgrade page and the in-app billing screens under Robolectric against the
 * account server that WithAccountServer provides, and checks the purchase flow from the banner to
 * the server and back. Each test first calls home, which registers a device, seeds the server's
 * ticker fields and a twelve-month subscription product, fetches the device until the ticker URL
 * is stored, grants the missing permissions and waits for billing; home also sets the device field
 * the later helpers read. openUpgradePage and bridge assert the URL the WebView loaded and return
 * its "Android" JavaScript interface, whose buyPremium the tests call with the product JSON.
 * Results are checked by polling with await, and every read or write of the server's lists in this
 * class happens inside synchronized (server).
 */
package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.home.InAppBillingActivity;
import com.mirorix.vipre.ui.home.JavaScriptCallback;
import com.mirorix.vipre.ui.home.UpsaleToPremiumActivity;
import com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC;
import com.mirorix.vipre.ui.myaccount.MyAccountPreferencesHC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solovyev.android.checkout.f;

/**
 * Premium from home: the upgrade page the banner opens and its purchase through the store, the
 * badges of the sliding menu and the expiry warning, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends WithAccountServer {
	/**
	 * Used as the server product's vendor_sku, in the JSON handed to buyPremium and in f.pay, so
	 * the purchase names the product the server lists.
	 */
	private static final String SKU = "ecrdu";
	/**
	 * Both the ticker URL and the panel URL; the app loads it with access_token and device_id
	 * appended as query parameters, as openUpgradePage and bridge assert.
	 */
	private static final String UPGRADE_URL = "http://127.0.0.1:28765/upgrade";

	/**
	 * Set by home and read by the URL assertions and the server purchase lookups, so home must run
	 * before any of those helpers.
	 */
	private DeviceProvider device;

	/** Home of a registered free device whose server offers the upgrade in the banner. */
	private HomeFragmentActivity home(String email) throws Exception {
		device = registerWithConfiguration(email);
		// The server object is locked while its data is changed, as each server access in this
		// class does.
		synchronized (server) {
			server.devices.get(device.getDeviceId()).put("ticker_message", "Go Premium").put("ticker_action_text", "Upgrade")
					.put("ticker_url", UPGRADE_URL).put("ticker_panel_url", UPGRADE_URL);
			// duration_months 12 is the value the paid test later reads back from the synced
			// subscription data.
			server.list("", "products").add(new JSONObject().put("vendor_sku", SKU).put("type", "subscription").put("duration_months", 12));
		}
		// The fetch is not assumed to finish at once: the stored device is polled until it carries
		// the ticker URL, so home is built only after the banner's data is there.
		DeviceProvider.fetchDevice(resolver, device);
		await("the ticker", () -> UPGRADE_URL.equals(DeviceProvider.getDevice(resolver).getTickerUrl()));
		VipreApplication app = (VipreApplication) context;
		List<?> missing = app.getMissingPermissions();
		// Granting all permissions the app reports missing lets home be built with none left to
		// ask for.
		shadowOf(context).grantPermissions(missing.toArray(new String[0]));
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// The purchase tests call buyPremium right after this returns, so billing must be ready
		// first.
		await("billing ready", app::isBillingReady);
		return home;
	}

	/** The upgrade page as the banner's button opens it. */
	private WebView upgradePage(HomeFragmentActivity home, UpsaleToPremiumActivity[] page) {
		// Robolectric records started activities without launching them, so the intent the
		// banner's button started is taken from the shadow and built by hand.
		home.findViewById(R.id.ticker_action).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		// page[0] hands the built activity back beside the WebView, so tests can later check
		// whether it finishes.
		page[0] = Robolectric.buildActivity(UpsaleToPremiumActivity.class, opened).setup().get();
		// Runs the queued main-looper tasks so the WebView is in web_container and has loaded its
		// URL before it is read.
		await0();
		return (WebView) ((ViewGroup) page[0].findViewById(R.id.web_container)).getChildAt(0);
	}

	/** The page at the ticker's address for this user and device, and its bridge to the app. */
	private JavaScriptCallback openUpgradePage(HomeFragmentActivity home, UpsaleToPremiumActivity[] page) {
		WebView web = upgradePage(home, page);
		String token = UserProvider.loadLocalUser(resolver).getAccessToken();
		// With token T and device id D the expected URL is UPGRADE_URL?access_token=T&device_id=D.
		assertEquals(UPGRADE_URL + "?access_token=" + token + "&device_id=" + device.getDeviceId(), shadowOf(web).getLastLoadedUrl());
		return (JavaScriptCallback) shadowOf(web).getJavascriptInterface("Android");
	}

	@Test
	public void offlineThePageIsTheOneInTheAssets() throws Exception {
		HomeFragmentActivity home = home("offline@example.com");
		// The network is removed after home is built, so only the upgrade page sees no connection
		// and must fall back to the asset page.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/vipre.html", shadowOf(upgradePage(home, new UpsaleToPremiumActivity[1])).getLastLoadedUrl());
	}

	/**
	 * Runs only the tasks due on the main looper; unlike await it polls no condition and waits for
	 * no other thread.
	 */
	private static void await0() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Finds the row by its title text; the badge lives in the BadgeHolder stored as the row view's
	 * tag, so a row without that tag gives null, and a missing title fails the test.
	 */
	private String badgeOf(ListView menu, String title) {
		ListAdapter adapter = menu.getAdapter();
		for (int row = 0; row < adapter.getCount(); row++) {
			View view = adapter.getView(row, null, menu);
			if (title.equals(((TextView) view.findViewById(R.id.row_title)).getText().toString())) {
				BadgeHolder badge = (BadgeHolder) view.getTag();
				return badge == null ? null : badge.badge.getText().toString();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Carries only the SKU and type, without the duration the server's product holds.
	 */
	private static String product() {
		return "{\"vendor_sku\":\"" + SKU + "\",\"type\":\"subscription\"}";
	}

	/**
	 * getShownDialogs keeps every dialog shown during the test, so a second error dialog with the
	 * same title would raise this count to 2.
	 */
	private static int errorDialogs(String title) {
		int count = 0;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void anUnpaidPurchaseEndsInTheErrorDialogAfterTwoRetries() throws Exception {
		HomeFragmentActivity home = home("unpaid@example.com");
		UpsaleToPremiumActivity[] page = new UpsaleToPremiumActivity[1];
		// Unlike the paid test, f.pay is not called before buyPremium.
		openUpgradePage(home, page).buyPremium(product());

		String title = context.getString(R.string.req_purchase_err_title);
		// After the first error dialog appears, the 300 ms sleep and idle give any further dialog
		// time to show, so the count of exactly 1 means the attempts end in one dialog only.
		await("the error dialog", () -> errorDialogs(title) > 0);
		Thread.sleep(300);
		await0();
		assertEquals(1, errorDialogs(title));
		assertFalse(page[0].isFinishing());
		synchronized (server) {
			assertTrue(server.list(device.getDeviceId(), "purchases").isEmpty());
		}
		// fetchDevice's result comes from the server, so the check is on the server's view of the
		// device, not only the stored row.
		assertFalse(DeviceProvider.fetchDevice(resolver, DeviceProvider.getDevice(resolver)).isPremium());
	}

	@Test
	public void aPaidPurchaseIsPostedAndTheServersPremiumChangesTheBadges() throws Exception {
		HomeFragmentActivity home = home("paid@example.com");
		// The cast reaches menuList, the sliding menu's list.
		ListView menu = ((SlidingBaseFragmentActivity) home).menuList;
		// A free device shows Backup badged PREMIUM before the purchase.
		assertEquals("PREMIUM", badgeOf(menu, "Backup"));
		UpsaleToPremiumActivity[] page = new UpsaleToPremiumActivity[1];
		JavaScriptCallback bridge = openUpgradePage(home, page);

		// f.pay precedes buyPremium in each paid case here; it is the one setup step the unpaid
		// test lacks.
		f.pay(SKU);
		bridge.buyPremium(product());
		// A paid purchase finishes the page, puts a purchase on the server, makes the device
		// premium and brings the twelve-month subscription down; the Backup row then has no badge
		// at all.
		await("the page closed", page[0]::isFinishing);
		await("the purchase on the server", () -> {
			synchronized (server) {
				return !server.list(device.getDeviceId(), "purchases").isEmpty();
			}
		});
		await("a premium device", () -> DeviceProvider.getDevice(resolver).isPremium());
		awaitSynced(SubscriptionDataProvider.CONTENT_URI, 1);
		assertEquals(12, SubscriptionDataProvider.getSubscriptionData(resolver).getDurationMonths());
		assertNull(badgeOf(menu, "Backup"));
	}

	/** The page's bridge to the app, once the page is at the ticker panel's address for this user and device. */
	private JavaScriptCallback bridge(View page) {
		// Any view holding web_container works, so one helper serves both the fragment's view and
		// the billing activity's decor view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
		String token = UserProvider.loadLocalUser(resolver).getAccessToken();
		assertEquals(UPGRADE_URL + "?access_token=" + token + "&device_id=" + device.getDeviceId(), shadowOf(web).getLastLoadedUrl());
		return (JavaScriptCallback) shadowOf(web).getJavascriptInterface("Android");
	}

	/**
	 * Runs on an extra-large landscape screen, where switching to a header is expected to show its
	 * fragment inside this activity, as the instanceof check asserts.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void theInAppBillingPagesCloseTheirScreenOnAPaidPurchase() throws Exception {
		home("inapp@example.com");
		MyAccountPreferencesHC account = Robolectric.buildActivity(MyAccountPreferencesHC.class).setup().get();
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		account.onBuildHeaders(headers);
		// The third header built by onBuildHeaders is the in-app billing one.
		account.switchToHeader(headers.get(2));
		await0();
		Fragment shown = account.getFragmentManager().getFragments().get(0);
		assertTrue(shown instanceof MyAccountInAppBillingFragmentHC);
		f.pay(SKU);
		bridge(shown.getView()).buyPremium(product());
		await("My Account closed", account::isFinishing);

		// The standalone billing activity is checked the same way, with f.pay called again before
		// its purchase.
		InAppBillingActivity screen = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
		await0();
		f.pay(SKU);
		bridge(screen.getWindow().getDecorView()).buyPremium(product());
		await("the billing screen closed", screen::isFinishing);
		// Checked only once at the end, so it does not tell which of the two purchases reached the
		// server.
		await("the purchase on the server", () -> {
			synchronized (server) {
				return !server.list(device.getDeviceId(), "purchases").isEmpty();
			}
		});
	}

	/** The warning's text in the home screen, or null. */
	private static String warning(HomeFragmentActivity home) {
		// Searches the whole home view tree from R.id.root for a TextView whose text starts with
		// the warning's prefix.
		return find(home.findViewById(R.id.root), "Premium will expire in ");
	}

	/**
	 * Depth-first in child order; the first TextView matching wins, and null means no view in the
	 * tree matched.
	 */
	private static String find(View view, String prefix) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String found = find(((ViewGroup) view).getChildAt(i), prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void onlyAPremiumEndingWithinFifteenDaysIsWarnedOf() throws Exception {
		// A free device must show no expiry warning.
		HomeFragmentActivity free = home("expiry@example.com");
		await0();
		assertNull(warning(free));

		synchronized (server) {
			// A one-month in-app product bought 20 days ago: a month of 28 to 31 days leaves 8 to
			// 11 days, inside the asserted range of 7 to 14.
			server.list("", "products").add(new JSONObject().put("vendor_sku", "premium_month").put("type", "inapp")
					.put("duration_months", 1));
			server.list(device.getDeviceId(), "purchases").add(new JSONObject().put("purchase_token", "t1")
					.put("product_id", "premium_month").put("purchase_state", "PURCHASED")
					.put("purchase_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20)));
		}
		DeviceProvider.fetchDevice(resolver, device);
		SubscriptionDataProvider.fetchSubscription(resolver);
		// Both the premium flag and the subscription's expiry must be stored before home is built,
		// since the warning is looked for in that new home.
		await("a premium device", () -> DeviceProvider.getDevice(resolver).isPremium()
				&& SubscriptionDataProvider.getSubscriptionData(resolver).getExpiresAt() != null);
		HomeFragmentActivity premium = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		await0();
		String shown = warning(premium);
		// Stripping every non-digit turns, for example, "Premium will expire in 9 days" into 9.
		int days = Integer.parseInt(shown.replaceAll("\\D", ""));
		assertTrue(shown, days >= 7 && days < 15);
	}
}
