/*
 * Builds AboutAppPreferences with rows inserted straight into the local providers and checks its
 * version summaries, its legal link and what the uninstall row does; the test database is reset
 * after each test. tapUninstall calls the row's click listener directly instead of tapping the
 * list, then the tests follow the dialogs and started activities through the activity's shadow.
 */
package com.mirorix.vipre.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.legalnotice.LegalNoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutAppPreferencesTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@After
	public void closeDatabase() throws Exception {
		TestDatabase.reset();
	}

	/**
	 * Requires the row to have a click listener set; it runs the same handler a tap would.
	 */
	private static void tapUninstall(AboutAppPreferences about) {
		Preference uninstall = about.findPreference("uninstall");
		uninstall.getOnPreferenceClickListener().onPreferenceClick(uninstall);
	}

	@Test
	public void showsTheInstalledVersionsAndLinks() {
		ContentValues device = new ContentValues();
		device.put("device_id", "d-1");
		// defs_date is shown month first, then day and year, followed by bdefs_version in
		// parentheses.
		device.put("defs_date", "2014-03-05T10:20:30Z");
		device.put("bdefs_version", "7.5");
		device.put("engine_version", "3.2");
		resolver.insert(DeviceProvider.LOCAL_URI, device);

		AboutAppPreferences about = Robolectric.buildActivity(AboutAppPreferences.class).setup().get();

		assertEquals("1.0.0", about.findPreference("vipre_mobile_version").getSummary());
		assertEquals("03/05/2014 (7.5)", about.findPreference("def_version").getSummary());
		assertEquals("3.2", about.findPreference("engine_version").getSummary());
		assertEquals(LegalNoticeActivity.class.getName(),
				about.findPreference("legal").getIntent().getComponent().getClassName());
	}

	@Test
	public void uninstallTurnsDeviceAdminOffFirstAndAsksForItAgainAfter() {
		ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), DeviceAdmin.class);
		DevicePolicyManager policy = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
		// Device admin starts active, so the uninstall must first turn it off.
		shadowOf(policy).setActiveAdmin(admin);
		AboutAppPreferences about = Robolectric.buildActivity(AboutAppPreferences.class).setup().get();

		tapUninstall(about);
		// Confirming the dialog and idling runs the uninstall steps posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Admin is off before the delete intent for this package is started for a result.
		assertFalse(policy.isAdminActive(admin));
		Intent delete = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.mirorix.vipre", delete.getDataString());

		// A canceled uninstall leads to a request to add device admin again.
		shadowOf(about).receiveResult(delete, Activity.RESULT_CANCELED, null);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(about).getNextStartedActivity().getAction());
	}

	@Test
	public void restrictedDeviceOnlyShowsTheRestrictedDialog() {
		ContentValues config = new ContentValues();
		// A restricted configuration makes the uninstall row show only the restricted dialog's
		// message and start no activity.
		config.put("restricted", true);
		resolver.insert(DeviceConfigurationProvider.LOCAL_URI, config);
		AboutAppPreferences about = Robolectric.buildActivity(AboutAppPreferences.class).setup().get();

		tapUninstall(about);

		assertEquals(about.getString(R.string.restricted_dialog_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
