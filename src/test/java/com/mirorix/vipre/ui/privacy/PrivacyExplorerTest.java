/*
 * Exercises Privacy Explorer without extending WithAccountServer. Each test writes a device row
 * and a configuration row into the local providers with storeDevice, may install packages through
 * the shadow PackageManager, and then opens the screens. The preference screen binds
 * PrivacyService; the Before method registers the binder of a really created service for that
 * binding. The scan's reply is handled on the main looper, which awaitScan keeps running until a
 * category carries its intent. That intent opens PrivacyExplorerActivity, whose list holds
 * PackageInfo items. After each test, the service's static clients and the test database are
 * reset.
 */
package com.mirorix.vipre.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Privacy Explorer: the service sorts the installed apps into the permission categories, the
 * preference screen counts them, and a category's list opens the system's app details.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyExplorerTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void bindServiceForReal() {
		// The system would hand the bound service's binder to the screen: hand it the real one.
		PrivacyService service = Robolectric.buildService(PrivacyService.class).create().get();
		// Binding to PrivacyService from any screen now returns this service's own binder, so the
		// screen talks to a running instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PrivacyService.class),
				service.onBind(new Intent()));
	}

	@After
	public void closeDatabase() throws Exception {
		// clients is static, so entries left by one test would otherwise still be there in the
		// next.
		PrivacyService.clients.clear();
		TestDatabase.reset();
	}

	private void storeDevice(String license) {
		ContentValues config = new ContentValues();
		// The configuration flag and the device's license_type both come from the single argument,
		// so they agree: only "premium" sets premium_license.
		config.put("premium_license", "premium".equals(license));
		resolver.insert(DeviceConfigurationProvider.LOCAL_URI, config);
		ContentValues device = new ContentValues();
		device.put("device_id", "d-1");
		device.put("license_type", license);
		resolver.insert(DeviceProvider.LOCAL_URI, device);
	}

	private static void install(String packageName, String... permissions) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Each install gets its own temporary file as sourceDir, so the package points at an
		// existing path.
		info.applicationInfo.sourceDir = File.createTempFile(packageName, ".apk").getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the scan thread's reply has filled in the category. */
	private static Preference awaitScan(PrivacyExplorerPreferences screen, String key) throws InterruptedException {
		Preference category = screen.findPreference(key);
		// At most 500 rounds of 10 ms, about five seconds. If the scan never answers, the category
		// is returned without an intent and the caller's assertions fail.
		for (int i = 0; i < 500 && category.getIntent() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return category;
	}

	/** The count at the start of the category's title. */
	private static int count(Preference category) {
		// The title starts with the number, so "3 apps can track your location" gives 3.
		return Integer.parseInt(category.getTitle().toString().split(" ")[0]);
	}

	@Test
	public void countsAndListsTheAppsOfACategory() throws Exception {
		storeDevice("premium");
		PrivacyExplorerPreferences before = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		// Counts the location apps already present before installing, so the test does not depend
		// on what the environment has installed.
		int located = count(awaitScan(before, "track_location"));
		install("com.example.maps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		// The camera app requests no location permission, so it must not appear in the location
		// list.
		install("com.example.camera", "android.permission.CAMERA");

		// A new screen is opened so that a new scan sees both installs.
		PrivacyExplorerPreferences screen = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		assertTrue(screen.findPreference("track_location").isEnabled());
		Preference location = awaitScan(screen, "track_location");
		// Only maps requests location, so the count grows by exactly one even though maps asks for
		// two location permissions.
		assertEquals(located + 1, count(location));
		assertTrue(location.getTitle().toString().endsWith(" apps can track your location"));

		Intent open = location.getIntent();
		assertEquals("com.mirorix.vipre.intent.action.PRIVACY_EXPLORER", open.getAction());
		ActivityController<PrivacyExplorerActivity> explorer = Robolectric.buildActivity(PrivacyExplorerActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) explorer.get().findViewById(R.id.list);
		// Position of maps in the list; it is searched for because the list also holds apps that
		// were already on the device.
		int maps = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String listed = ((PackageInfo) list.getAdapter().getItem(i)).packageName;
			assertFalse(listed.equals("com.example.camera"));
			if (listed.equals("com.example.maps")) {
				maps = i;
			}
		}

		// Clicking maps must start the system's app details screen for that package, given as a
		// package: URI.
		list.performItemClick(list.getAdapter().getView(maps, null, list), maps, maps);
		Intent details = shadowOf(explorer.get()).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());

		// turned, the screen lists the same apps
		int listed = list.getAdapter().getCount();
		// recreate puts the activity through a configuration change; the list must come back with
		// the same count, and with maps at the same position.
		explorer.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) explorer.get().findViewById(R.id.list);
		assertEquals(listed, list.getAdapter().getCount());
		assertEquals("com.example.maps", ((PackageInfo) list.getAdapter().getItem(maps)).packageName);
	}

	@Test
	public void aCategoryWithNoAppsOpens() throws Exception {
		storeDevice("premium");
		PrivacyExplorerPreferences screen = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		Preference money = awaitScan(screen, "cost_money");
		// No installed app falls under cost_money here, yet the category must still carry an
		// intent and open an empty list.
		assertEquals(0, count(money));

		PrivacyExplorerActivity explorer = Robolectric.buildActivity(PrivacyExplorerActivity.class, money.getIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) explorer.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** On a large screen (xlarge), where home opens this header form instead of the phone one. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void theLargeScreenExplorerListsTheFirstCategoryOnceTheServiceHasAnswered() throws Exception {
		storeDevice("premium");
		install("com.example.maps", "android.permission.ACCESS_FINE_LOCATION");
		PrivacyExplorerPreferencesHC screen = Robolectric.buildActivity(PrivacyExplorerPreferencesHC.class).setup().get();
		// The header form shows the first category's list only once the bound service has
		// answered, so the test waits for the list view to exist.
		WithAccountServer.await("the first category's list", () -> screen.findViewById(R.id.list) != null);
		ListView list = (ListView) screen.findViewById(R.id.list);

		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed.add(((PackageInfo) list.getAdapter().getItem(i)).packageName);
		}
		assertTrue(listed.toString(), listed.contains("com.example.maps"));
	}

	@Test
	public void freeDeviceGetsNoScan() {
		storeDevice("free");
		PrivacyExplorerPreferences screen = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		// Runs pending main-thread work so that any bind the screen had started would show up
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.findPreference("track_location").isEnabled());
		assertEquals("Privacy Explorer (Premium feature)", screen.findPreference("title").getTitle().toString());
		// No bound connection shows that the free license skips the scan service altogether.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
