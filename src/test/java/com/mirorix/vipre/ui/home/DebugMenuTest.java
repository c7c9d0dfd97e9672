/*
 * Runs the home screen's debug menu entries against the account server and checks what each one
 * leaves behind: device flags, shared preferences, server purchases, files on external storage and
 * database rows. Each test first calls home, which registers a user with a configuration, grants
 * each permission the application reports missing and builds HomeFragmentActivity. Menu items are
 * then clicked through the activity's shadow and awaited where their work is asynchronous.
 */
package com.mirorix.vipre.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.ScanLogProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Home's debug menu (shown only when bool/debug is true): the entries that change what the app
 * holds, run through home's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest extends WithAccountServer {

	private HomeFragmentActivity home(String email) throws Exception {
		// Registers with a configuration so that home opens for a signed-up device.
		registerWithConfiguration(email);
		VipreApplication app = (VipreApplication) context;
		java.util.List<?> missing = app.getMissingPermissions();
		// Grants each permission the application reports missing before home is built.
		shadowOf(context).grantPermissions(missing.toArray(new String[0]));
		return Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
	}

	@Test
	public void theTogglesWriteTheTickerAndTheUpdateFlagThatTheBannerFollows() throws Exception {
		HomeFragmentActivity home = home("toggle@example.com");
		View banner = home.findViewById(R.id.banner_fragment);
		// The starting state is read rather than assumed, and the toggle is checked against it.
		boolean shown = DeviceProvider.getDevice(resolver).isShowTicker();

		shadowOf(home).clickMenuItem(R.id.menu_debug_toggle_ticker);
		await("the ticker toggled", () -> DeviceProvider.getDevice(resolver).isShowTicker() != shown);
		// If the ticker is now on, the banner shows; if it is now off, the banner hides.
		assertEquals(shown ? View.GONE : View.VISIBLE, banner.getVisibility());
		if (!shown) {
			// If the toggle turned the ticker on, it is turned back off so the banner checked next
			// shows for the update flag alone.
			shadowOf(home).clickMenuItem(R.id.menu_debug_toggle_ticker);
			await("the ticker off", () -> !DeviceProvider.getDevice(resolver).isShowTicker());
		}

		// Sets the update flag in the default shared preferences; the banner then shows the update
		// message.
		shadowOf(home).clickMenuItem(R.id.menu_debug_toggle_update);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false));
		await("the banner offers the update", () -> context.getString(R.string.update_message_text)
				.equals(((TextView) home.findViewById(R.id.ticker_message)).getText().toString()));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void postTransactionsPostsATestPurchaseToTheServer() throws Exception {
		HomeFragmentActivity home = home("post@example.com");
		synchronized (server) {
			// Adds a monthly subscription product to the list stored under an empty id rather than
			// a device id.
			server.list("", "products").add(new JSONObject().put("vendor_sku", "subscription.test_monthly_item.001")
					.put("type", "subscription").put("duration_months", 1));
		}
		VipreApplication app = (VipreApplication) context;
		// Waits for billing before the menu item is clicked.
		await("billing ready", app::isBillingReady);
		String deviceId = DeviceProvider.getDevice(resolver).getDeviceId();

		shadowOf(home).clickMenuItem(R.id.menu_debug_post_transactions);
		// The post is asynchronous, so the server's purchase list is polled under its lock.
		await("the purchase on the server", () -> {
			synchronized (server) {
				return !server.list(deviceId, "purchases").isEmpty();
			}
		});
		synchronized (server) {
			JSONObject purchase = server.list(deviceId, "purchases").get(0);
			assertEquals("subscription.test_monthly_item.001", purchase.optString("product_id"));
		}
	}

	@Test
	public void theSdCardEntriesCopyTheDatabaseAndDeleteTheAppsFolder() throws Exception {
		HomeFragmentActivity home = home("sdcard@example.com");
		// Mounts external storage so the folder and the copy can be made there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdCard = Environment.getExternalStorageDirectory();
		File folder = new File(sdCard, context.getString(R.string.vipre_relative_path));
		// The subfolder makes the folder non-empty, so deleting it must also remove its contents.
		assertTrue(new File(folder, "backup").mkdirs());

		shadowOf(home).clickMenuItem(R.id.menu_debug_copydb);
		// The copy is compared with the database file by length only.
		assertEquals(context.getDatabasePath("shim.db").length(), new File(sdCard, "shim-copy.db").length());
		shadowOf(home).clickMenuItem(R.id.menu_debug_delete_sdcard_cache);
		assertFalse(folder.exists());
	}

	/**
	 * Returns the row count and closes the cursor even if counting throws.
	 */
	private static int count(Cursor cursor) {
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void populateTableWritesTheScansAndTheirFiles() throws Exception {
		HomeFragmentActivity home = home("populate@example.com");
		// Counts are taken before the entry runs, so the checks cover only the added rows.
		int scans = count(ScanDetails.queryFrom(context, 1));
		int files = count(resolver.query(ScanLogProvider.CONTENT_URI, null, null, null, null));

		shadowOf(home).clickMenuItem(R.id.menu_debug_populate_table);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextScanDetail)).setText("2");
		((EditText) dialog.findViewById(R.id.editTextScanLog)).setText("3");
		// 2 scans with 3 files each.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Population runs in the background; the latest dialog's message reports when it is done.
		await("done", () -> "Populating Tables: DONE".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		assertEquals(scans + 2, count(ScanDetails.queryFrom(context, 1)));
		// Files grow by 2 × 3 = 6, three for each of the two scans.
		assertEquals(files + 6, count(resolver.query(ScanLogProvider.CONTENT_URI, null, null, null, null)));
	}
}
