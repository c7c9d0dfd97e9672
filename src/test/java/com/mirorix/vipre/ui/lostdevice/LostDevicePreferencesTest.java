/*
 * Drives the Lost Device settings screen against the account server, with a newly registered
 * device for each test. Device administration, keyguard security and the license are set through
 * Robolectric shadows, broadcasts and buyPremium, while the screen is driven through tap and
 * choose. Pausing and resuming the screen makes it read again what changed. Failed unlock counts
 * come from the DeviceAdminTest.FailedUnlocks shadow, whose static count the intruder alert test
 * sets before each call to DeviceAdmin.onPasswordFailed.
 */
package com.mirorix.vipre.ui.lostdevice;

import static com.mirorix.vipre.ui.PreferenceRows.choose;
import static com.mirorix.vipre.ui.PreferenceRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.provider.Settings;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.DeviceAdminTest;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertActivity;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The Lost Device screen as the sliding menu opens it, against the stand-in account server:
 * device administration switched from the screen, the screen-lock shortcut and the intruder
 * alert with its threshold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAdminTest.FailedUnlocks.class)
public class LostDevicePreferencesTest extends WithAccountServer {
	/**
	 * The DeviceAdmin receiver's component, used to activate the admin and to address its
	 * broadcasts.
	 */
	private final ComponentName adminName = new ComponentName(context, DeviceAdmin.class);
	private final DevicePolicyManager policyManager = context.getSystemService(DevicePolicyManager.class);
	/**
	 * Static so each test registers a new address.
	 */
	private static int users;
	private DeviceProvider device;

	@Before
	public void register() throws Exception {
		device = registerWithConfiguration("lost" + ++users + "@example.com");
	}

	private ActivityController<LostDevicePreferences> open() {
		return Robolectric.buildActivity(LostDevicePreferences.class, new Intent(context, LostDevicePreferences.class)).setup();
	}

	@SuppressWarnings("deprecation")
	private static CheckBoxPreference box(LostDevicePreferences screen, String key) {
		return (CheckBoxPreference) screen.findPreference(key);
	}

	private boolean serverAdminFlag() {
		synchronized (server) {
			return server.record(device.getDeviceId(), "configuration").optBoolean("device_admin_enabled");
		}
	}

	@Test
	public void deviceAdministrationSwitchedOnAndOffFromTheScreen() throws Exception {
		ActivityController<LostDevicePreferences> controller = open();
		LostDevicePreferences screen = controller.get();
		// While the app is not an admin, the tap asks the system to add it.
		tap(screen, "device_admin_enabled_key");
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).getNextStartedActivity().getAction());

		// The user accepts: the system makes the app an admin and tells its receiver.
		shadowOf(policyManager).setActiveAdmin(adminName);
		// Addressed to the receiver's component, as the system would send it; the receiver then
		// reports the flag to the server.
		context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(adminName));
		await("the server's flag on", this::serverAdminFlag);
		// Resuming makes the screen read the admin state again and tick the box.
		controller.pause().resume();
		assertTrue(box(screen, "device_admin_enabled_key").isChecked());

		// Switching off takes effect on the policy manager and the box at once, before any
		// broadcast.
		tap(screen, "device_admin_enabled_key");
		assertFalse(policyManager.isAdminActive(adminName));
		assertFalse(box(screen, "device_admin_enabled_key").isChecked());
		// The disabled broadcast is what turns the server's flag off.
		context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(adminName));
		await("the server's flag off", () -> !serverAdminFlag());
	}

	/**
	 * The alert is a premium choice that needs a screen lock; the screen follows the license while
	 * it is shown, also after the user came back from the system's lock settings.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void intruderAlertSwitchedOnWithItsThresholdReachesTheService() throws Exception {
		shadowOf(policyManager).setActiveAdmin(adminName);
		Robolectric.buildService(IntruderAlertService.class).create();
		ActivityController<LostDevicePreferences> controller = open();
		LostDevicePreferences screen = controller.get();
		CheckBoxPreference alert = box(screen, "lost_device_intruder_alert_enable_key");
		// Disabled while the device is not premium.
		assertFalse(alert.isEnabled());
		assertEquals("Intruder alert (Premium feature)", alert.getTitle().toString());

		// The shortcut opens the system security settings.
		tap(screen, "lost_device_manage_screen_lock_key");
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		// Resuming after a secure keyguard is set updates the summary; without premium the alert
		// stays disabled.
		controller.pause().resume();
		assertEquals("A screen lock is set", screen.findPreference("lost_device_manage_screen_lock_key").getSummary().toString());
		assertFalse(alert.isEnabled());

		buyPremium(device);
		await("the alert a choice", alert::isEnabled);
		// A threshold of 5 is chosen, and the summary repeats it.
		choose(screen, "lost_device_intruder_alert_failed_password_threshold_key", "5");
		assertEquals("Alert after 5 failed unlock attempts",
				screen.findPreference("lost_device_intruder_alert_failed_password_threshold_key").getSummary().toString());
		tap(screen, "lost_device_intruder_alert_enable_key");
		assertTrue(alert.isChecked());

		Intent adminIntent = new Intent().setComponent(adminName);
		// 3 failed attempts is below the threshold of 5, so no alert starts.
		DeviceAdminTest.FailedUnlocks.count = 3;
		new DeviceAdmin().onPasswordFailed(context, adminIntent);
		assertNull(shadowOf(context).getNextStartedActivity());
		// At 5 the threshold is reached and IntruderAlertActivity is started from the application
		// context.
		DeviceAdminTest.FailedUnlocks.count = 5;
		new DeviceAdmin().onPasswordFailed(context, adminIntent);
		assertEquals(IntruderAlertActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}
}
