/*
 * Calls DeviceAdmin's callbacks directly, as the system would, and checks where each one leads.
 * Enabling through an Activity asks the system to add this component as admin, and onEnabled and
 * onDisabled turn the server's device_admin_enabled flag on and off. onPasswordFailed starts the
 * intruder alert activity and posts an intruder_alert activity when the failed-attempt count
 * reaches the configured threshold. The FailedUnlocks shadow answers that count from a static
 * field the test sets, and each test registers its own numbered account.
 */
package com.mirorix.vipre.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertActivity;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Device administration as the system drives DeviceAdmin: its admin state reaching the device
 * configuration and the server, and the failed unlocks that raise the intruder alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAdminTest.FailedUnlocks.class)
public class DeviceAdminTest extends WithAccountServer {
	private final ComponentName adminName = new ComponentName(context, DeviceAdmin.class);
	/**
	 * Every callback gets this intent naming the admin component, as the system's own broadcasts
	 * would.
	 */
	private final Intent adminIntent = new Intent().setComponent(adminName);
	private static int registered = 0;
	private DeviceProvider device;

	/** The system's count of failed unlocks, which Robolectric does not keep. */
	@Implements(DevicePolicyManager.class)
	public static class FailedUnlocks extends ShadowDevicePolicyManager {
		/**
		 * Static, so the test loop can set the value that every shadowed DevicePolicyManager then
		 * reports.
		 */
		public static int count;

		@Implementation
		protected int getCurrentFailedPasswordAttempts() {
			return count;
		}
	}

	@Before
	public void register() throws Exception {
		device = registerWithConfiguration("admin" + (++registered) + "@example.com");
	}

	private boolean serverAdminFlag() throws Exception {
		synchronized (server) {
			// optBoolean gives false when the flag is absent, so a record that never received the
			// flag reads as off.
			return server.record(device.getDeviceId(), "configuration").optBoolean("device_admin_enabled");
		}
	}

	@Test
	public void enablingAndDisablingAdminUpdatesTheConfiguration() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Given an Activity, enabling does not act at once; it starts the system's add-admin
		// request naming this component.
		DeviceAdmin.setAdminEnabled(activity, true);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(adminName, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		new DeviceAdmin().onEnabled(context, adminIntent);
		await("the server's flag on", this::serverAdminFlag);
		new DeviceAdmin().onDisabled(context, adminIntent);
		await("the server's flag off", () -> !serverAdminFlag());
		// The configuration stored on the device must still be valid after the full enable and
		// disable cycle.
		assertTrue(DeviceConfigurationProvider.load(context.getContentResolver()).isValid());
	}

	@Test
	public void intruderAlertComesExactlyAtTheThreshold() throws Exception {
		shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(adminName);
		// The service is created so that an alert can be raised; the end of the test destroys it
		// and shows that nothing is raised afterwards.
		ServiceController<IntruderAlertService> service = Robolectric.buildService(IntruderAlertService.class).create();
		// The alert is switched on with a threshold of 4 failed attempts.
		IntruderAlertService.configure(true, 4);
		// Counts 1 to 3 start nothing, and the loop exits with count at 4, so the next call sees
		// exactly the threshold and raises the alert.
		for (FailedUnlocks.count = 1; FailedUnlocks.count <= 3; FailedUnlocks.count++) {
			new DeviceAdmin().onPasswordFailed(context, adminIntent);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		new DeviceAdmin().onPasswordFailed(context, adminIntent);
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IntruderAlertActivity.class.getName(), alert.getComponent().getClassName());

		// The list is fetched once, and the await re-reads the size of this same object, so later
		// posts are expected to show up in it.
		final List<JSONObject> reported = server.list(device.getDeviceId(), "activities");
		await("the report", () -> { synchronized (server) { return reported.size() == 1; } });
		JSONObject details = reported.get(0).getJSONObject("details");
		assertEquals("intruder_alert", reported.get(0).getString("category"));
		assertEquals(4, details.getInt("failed_attempts"));

		// Switched off, or with the service gone, failed unlocks raise nothing.
		IntruderAlertService.configure(false, 4);
		// The count is still 4 here, so only the switch being off keeps the alert from starting.
		new DeviceAdmin().onPasswordFailed(context, adminIntent);
		IntruderAlertService.configure(true, 4);
		service.destroy();
		new DeviceAdmin().onPasswordFailed(context, adminIntent);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(IntruderAlertService.getInstance());
	}
}
