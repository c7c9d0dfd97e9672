/*
 * Runs each lost-device job once against the account server from WithAccountServer: register a
 * user, a device and its configuration, start the job service with Robolectric, call
 * onStartJob(null), then poll with await. Polling is required because the jobs return true and
 * finish their work off the test thread. await also runs the main looper, so work posted there
 * runs too. Reads of the server's state lock the server, since its request threads write to it.
 */
package com.mirorix.vipre.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The scheduled jobs of the lost-device area, each run once as JobScheduler runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends WithAccountServer {

	@Test
	public void heartbeatSendsTheDeviceRecord() throws Exception {
		final DeviceProvider device = registerWithConfiguration("backgroundjobstest1@example.com");
		// The value is written to the local device row first, so the heartbeat has a known value
		// to send and the test can find it on the server.
		resolver.update(DeviceProvider.LOCAL_URI, device.setDefsUpdatedAt("2030-01-02T03:04:05Z").getValues(), null, null);

		HeartbeatJob job = Robolectric.setupService(HeartbeatJob.class);
		assertTrue(job.onStartJob(null));
		await("the server's record", () -> {
			synchronized (server) {
				return "2030-01-02T03:04:05Z".equals(server.devices.get(device.getDeviceId()).optString("defs_updated_at"));
			}
		});
		// Checked only after the server has the record, since the job calls jobFinished once its
		// request completes.
		assertTrue(shadowOf(job).getIsJobFinished());
	}

	@Test
	public void heartbeatSchedulesTheNextOne() throws Exception {
		registerWithConfiguration("backgroundjobstest3@example.com");
		assertTrue(Robolectric.setupService(HeartbeatJob.class).onStartJob(null));
		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		// Polls because the next heartbeat is scheduled after the current one completes, not
		// inside onStartJob.
		await("the next heartbeat", () -> scheduler.getPendingJob(HeartbeatJob.jobId) != null);
		assertEquals(HeartbeatJob.intervalMillis, scheduler.getPendingJob(HeartbeatJob.jobId).getMinLatencyMillis());
	}

	@Test
	public void locationUpdatePostsAFix() throws Exception {
		final DeviceProvider device = registerWithConfiguration("backgroundjobstest2@example.com");
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnown = new Location(LocationManager.GPS_PROVIDER);
		lastKnown.setLatitude(48.85);
		// A last known fix at 48.85 is present, yet exactly one location posted at 40.7 is
		// expected, so the job must post the fresh fix rather than the cached one.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);

		assertTrue(Robolectric.setupService(UpdateLocationJob.class).onStartJob(null));
		// The fix is simulated only once a listener exists; simulating earlier would reach no one.
		await("a location request", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		Location fresh = new Location(LocationManager.GPS_PROVIDER);
		fresh.setLatitude(40.7);
		shadowOf(locationManager).simulateLocation(fresh);
		await("the posted location", () -> {
			synchronized (server) {
				return server.list(device.getDeviceId(), "locations").size() == 1;
			}
		});
		assertEquals(40.7, server.list(device.getDeviceId(), "locations").get(0).getDouble("latitude"), 0.0);
	}
}
