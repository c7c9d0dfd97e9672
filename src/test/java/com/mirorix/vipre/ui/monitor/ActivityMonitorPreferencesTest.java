/*
 * Drives the Activity Monitor preference screen against the account server that WithAccountServer
 * provides. Each test registers a device with a configuration, attaches a
 * DeviceConfigurationObserver so configuration changes act on the device, and opens the screen.
 * Preferences are changed with the PreferenceRows helpers. Three effects are checked in turn: the
 * preference summaries, the repeating location alarm read through locationAlarm, and the
 * configuration record the server holds once the change has synced. The server's records are read
 * only while holding its lock.
 */
package com.mirorix.vipre.ui.monitor;

import static com.mirorix.vipre.LocationAlarmTest.locationAlarm;
import static com.mirorix.vipre.ui.PreferenceRows.choose;
import static com.mirorix.vipre.ui.PreferenceRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.mirorix.vipre.DeviceConfigurationObserver;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Activity Monitor screen as the sliding menu opens it, against the stand-in account server:
 * location tracking and its frequency reach the configuration, the server and the location alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMonitorPreferencesTest extends WithAccountServer {
	/**
	 * Tracking is a premium choice; the screen follows the license while it is shown.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void trackingSwitchedOnSchedulesTheAlarmAndOffCancelsIt() throws Exception {
		DeviceProvider device = registerWithConfiguration("monitor@example.com");
		// The application watches the configuration from its start.
		DeviceConfigurationProvider.load(resolver).registerObserver(resolver, new DeviceConfigurationObserver(context, null));
		ActivityMonitorPreferences screen = Robolectric.buildActivity(ActivityMonitorPreferences.class,
				new Intent(context, ActivityMonitorPreferences.class)).setup().get();
		CheckBoxPreference tracking = (CheckBoxPreference) screen.findPreference("location_tracking");
		// Before premium is bought, the tracking switch is disabled and the title carries the
		// premium mark.
		assertFalse(tracking.isEnabled());
		assertEquals("Activity history (Premium feature)", screen.findPreference("title").getTitle().toString());

		buyPremium(device);
		// Buying premium changes the license while the screen stays open, so the screen must
		// enable the switch by itself; the test polls instead of reopening it.
		await("tracking a choice", tracking::isEnabled);
		// The frequency is chosen before tracking is switched on, so the first alarm scheduled
		// already uses six hours.
		choose(screen, "location_tracking_frequency", "6");
		assertEquals("Every 6 hours", screen.findPreference("location_tracking_frequency").getSummary().toString());
		tap(screen, "location_tracking");
		await("the alarm", () -> locationAlarm(context) != null);
		assertEquals(6 * AlarmManager.INTERVAL_HOUR, locationAlarm(context).getIntervalMs());
		// Waits for the configuration change to sync before the server's record is read.
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		synchronized (server) {
			JSONObject configuration = server.record(device.getDeviceId(), "configuration");
			assertTrue(configuration.getBoolean("location_tracking"));
			// The chosen 6 hours reaches the server as 360, six times sixty.
			assertEquals(360, configuration.getInt("gps_update_frequency"));
		}

		// A second tap switches tracking off; the alarm must disappear and the server's record
		// must follow.
		tap(screen, "location_tracking");
		await("the alarm cancelled", () -> locationAlarm(context) == null);
		awaitSynced(DeviceConfigurationProvider.LOCAL_URI, 1);
		synchronized (server) {
			assertFalse(server.record(device.getDeviceId(), "configuration").getBoolean("location_tracking"));
		}
	}

	@Test
	public void aNewDeviceTrackingHourly() throws Exception {
		// Premium is bought before the screen opens and no frequency is ever chosen, so both the
		// summary and the alarm must use the hourly default.
		buyPremium(registerWithConfiguration("newmonitor@example.com"));
		DeviceConfigurationProvider.load(resolver).registerObserver(resolver, new DeviceConfigurationObserver(context, null));
		ActivityMonitorPreferences screen = Robolectric.buildActivity(ActivityMonitorPreferences.class,
				new Intent(context, ActivityMonitorPreferences.class)).setup().get();
		assertEquals("Every hour", screen.findPreference("location_tracking_frequency").getSummary().toString());
		tap(screen, "location_tracking");
		await("the alarm", () -> locationAlarm(context) != null);
		assertEquals(AlarmManager.INTERVAL_HOUR, locationAlarm(context).getIntervalMs());
	}
}
