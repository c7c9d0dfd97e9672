/*
 * Checks that a boot broadcast leaves a pending heartbeat job and a repeating location alarm whose
 * interval follows the configured GPS frequency. The test drives each step by hand: it builds the
 * service from the start request the boot receiver left, feeds the alarm's saved intent to
 * VipreAlarmReceiver, and delivers a fix through the shadow LocationManager. It then polls the
 * account server from WithAccountServer until one location is listed. locationAlarm finds the
 * alarm by its action, so the same lookup serves the scheduling check and the final check that the
 * alarm is gone.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.mirorix.vipre.job.HeartbeatJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.service.VipreService;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.receiver.VipreBootActionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarms VipreService sets up when a boot starts it: the heartbeat, and location tracking's
 * schedule from the device configuration, one run of which posts a fix to the account server;
 * tracking switched off cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAlarmTest extends WithAccountServer {
	/** Location tracking's alarm, or null. */
	public static ShadowAlarmManager.ScheduledAlarm locationAlarm(Context context) {
		// The shadow keeps every alarm set on this context's AlarmManager, repeating ones
		// included, together with its PendingIntent.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Calling equals on the literal means an intent with no action simply does not match.
			if ("com.caldabex.vipre.location_update_action".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		// Null is the state the end of the test waits for once tracking is switched off.
		return null;
	}

	@Test
	public void trackingSchedulesTheAlarmWhoseRunPostsAFix() throws Exception {
		// The configuration load below reads the row this registration creates, so registration
		// must come first.
		final DeviceProvider device = registerWithConfiguration("tracking@example.com");
		DeviceConfigurationProvider config = DeviceConfigurationProvider.load(resolver);
		// The frequency is in minutes: the check below expects 15 * 60 * 1000 = 900000 ms.
		config.setLocationTracking(true).setGpsUpdateFrequency(15);
		// The configuration is written before the boot, so the service finds tracking on when it
		// is created.
		resolver.update(DeviceConfigurationProvider.LOCAL_URI, config.getValues(), null, null);

		// The receiver only asks for the service to start. Robolectric records that request, so
		// the service has to be built from it for its onCreate to run.
		new VipreBootActionReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(VipreService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(VipreService.class, started).create();
		// getPendingJob gives null when no job has that id, and the next line would then fail.
		JobInfo heartbeat = context.getSystemService(JobScheduler.class).getPendingJob(HeartbeatJob.jobId);
		assertEquals(HeartbeatJob.intervalMillis, heartbeat.getMinLatencyMillis());
		ShadowAlarmManager.ScheduledAlarm alarm = locationAlarm(context);
		assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing the alarm's own saved intent gives the receiver what AlarmManager would deliver
		// when the alarm fires.
		new VipreAlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		// The test polls until a listener is registered, because simulateLocation can only reach
		// listeners that exist.
		await("a location request", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.68);
		shadowOf(locationManager).simulateLocation(fix);
		await("the posted location", () -> {
			// Reads go through the server's monitor, as every server access in these tests does.
			synchronized (server) {
				return server.list(device.getDeviceId(), "locations").size() == 1;
			}
		});

		// Tracking switched off, as the Activity Monitor saves it, reaches the alarm through the
		// configuration's observer.
		config = DeviceConfigurationProvider.load(resolver);
		// The observer is registered before the save, so the save's change has something to react
		// to it.
		config.registerObserver(resolver, new DeviceConfigurationObserver(context, null));
		config.setLocationTracking(false).save(resolver);
		// The test polls until the alarm is gone, because the observer cancels it after the save
		// returns.
		await("the alarm cancelled", () -> locationAlarm(context) == null);
	}
}
