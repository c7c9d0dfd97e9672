/*
 * Drives two receivers directly and checks the one activity record each of them posts to the
 * account server under the registered device: an app install through ViprePackageActionReceiver
 * and a finished scan through ScanWebServiceReceiver. awaitOnlyActivity waits for one record,
 * pauses, and checks again that no second record has arrived, so a duplicate post fails the test.
 */
package com.mirorix.vipre.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.utils.AppContext;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * App events and scan results reaching the device's activities on the account server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityReportTest extends WithAccountServer {

	private List<JSONObject> activities(DeviceProvider device) {
		synchronized (server) {
			return server.list(device.getDeviceId(), "activities");
		}
	}

	/**
	 * The first await passes as soon as one record exists; the pause and the second count catch a
	 * later duplicate that would otherwise go unnoticed.
	 */
	private JSONObject awaitOnlyActivity(final DeviceProvider device) throws Exception {
		await("the activity", () -> activities(device).size() == 1);
		Thread.sleep(300);
		assertEquals(1, activities(device).size());
		return activities(device).get(0);
	}

	@Test
	public void installingAnAppPostsOneEvent() throws Exception {
		DeviceProvider device = registerUserAndDevice("installs@example.com");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionName = "2.1";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.sourceDir = "/data/app/game.apk";
		// Registering the package lets the receiver find version 2.1, which the test expects as
		// app_version.
		shadowOf(context.getPackageManager()).installPackage(game);

		ViprePackageActionReceiver receiver = new ViprePackageActionReceiver(context);
		Uri data = Uri.parse("package:com.example.game");
		receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, data));
		// An update's removal and addition wait for its REPLACED broadcast.
		receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true));

		// Of the two broadcasts, only the ADDED one may post; the REPLACING removal must add no
		// second record.
		JSONObject event = awaitOnlyActivity(device);
		JSONObject details = event.getJSONObject("details");
		assertEquals("app_event", event.getString("category"));
		assertEquals(Intent.ACTION_PACKAGE_ADDED, details.getString("action"));
		assertEquals("com.example.game", details.getString("package_name"));
		assertEquals("2.1", details.getString("app_version"));
	}

	@Test
	@Config(application = AppContext.class)
	public void aFinishedScanPostsItsResult() throws Exception {
		DeviceProvider device = registerUserAndDevice("scans@example.com");
		// The saved details carry the scan id 7 that the broadcast below names; the assertions
		// expect scan type 3 to be reported as quick and 12 packages scanned to be reported as
		// files_scanned.
		DatabaseHelper.getInstance(context).save(ScanDetails.newWithScanId(7L).setScanType(3).setPackagesScanned(12));

		// The test expects a progress type of 2 for this scan to be reported with status
		// completed.
		new ScanWebServiceReceiver(context).onReceive(context, new Intent("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS")
				.putExtra("com.caldabex.vipre.extra.progressType", 2).putExtra("com.caldabex.vipre.extra.scanId", 7L));

		JSONObject event = awaitOnlyActivity(device);
		JSONObject details = event.getJSONObject("details");
		assertEquals("security_scan_event", event.getString("category"));
		assertEquals("quick", details.getString("scan_type"));
		assertEquals("completed", details.getString("status"));
		assertEquals(12, details.getInt("files_scanned"));
	}
}
