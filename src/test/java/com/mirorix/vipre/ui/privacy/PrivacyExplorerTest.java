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

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PrivacyService.class),
				service.onBind(new Intent()));
	}

	@After
	public void closeDatabase() throws ReflectiveOperationException {
		PrivacyService.clients.clear();
		TestDatabase.reset();
	}

	private void storeDevice(String license) {
		ContentValues config = new ContentValues();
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
		info.applicationInfo.sourceDir = File.createTempFile(packageName, ".apk").getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the scan thread's reply has filled in the category. */
	private static Preference awaitCount(PrivacyExplorerPreferences screen, String key, String title) throws InterruptedException {
		Preference category = screen.findPreference(key);
		for (int i = 0; i < 500 && category.getIntent() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(title, category.getTitle().toString());
		return category;
	}

	@Test
	public void countsAndListsTheAppsOfACategory() throws Exception {
		storeDevice("premium");
		install("com.example.maps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		install("com.example.camera", "android.permission.CAMERA");

		PrivacyExplorerPreferences screen = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		assertTrue(screen.findPreference("track_location").isEnabled());
		Preference location = awaitCount(screen, "track_location", "1 apps can track your location");
		awaitCount(screen, "access_hardware", "1 apps can use your camera or microphone");
		awaitCount(screen, "cost_money", "0 apps can cost you money");

		Intent open = location.getIntent();
		assertEquals("com.mirorix.vipre.intent.action.PRIVACY_EXPLORER", open.getAction());
		ActivityController<PrivacyExplorerActivity> explorer = Robolectric.buildActivity(PrivacyExplorerActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) explorer.get().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.maps", ((PackageInfo) list.getAdapter().getItem(0)).packageName);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(explorer.get()).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());
	}

	@Test
	public void freeDeviceGetsNoScan() {
		storeDevice("free");
		PrivacyExplorerPreferences screen = Robolectric.buildActivity(PrivacyExplorerPreferences.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.findPreference("track_location").isEnabled());
		assertEquals("Privacy Explorer (Premium feature)", screen.findPreference("title").getTitle().toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
