/*
 * Sends each remote command as a messaging intent into FCMListenerService and then waits, through
 * the inherited await, for the command's effect. The effects checked are a location posted to the
 * account server, a locked keyguard, a counted wipe, a sounding alarm and a configuration taken
 * from the server. Before each test a fresh account is registered and DeviceAdmin is made the
 * active admin. The push server is started once for the whole class and stopped after its last
 * test. Reads of the shared server object hold its monitor.
 */
package com.mirorix.vipre.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;

import com.mirorix.vipre.FCMListenerService;
import com.mirorix.vipre.cloud.DeaconManager;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.ScreenReceiver;
import com.mirorix.vipre.receiver.UserPresentActionReceiver;
import com.mirorix.vipre.stubserver.PushServer;
import com.mirorix.vipre.task.RunningService;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Push messages, through the FCM stand-in and the Deacon push server stand-in, reaching the
 * effects of their commands.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest extends WithAccountServer {
	private final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	private final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	private static int registered = 0;
	private DeviceProvider device;

	@BeforeClass
	public static void startPushServer() throws Exception {
		PushServer.start();
	}

	@AfterClass
	public static void stopPushServer() throws Exception {
		PushServer.stop();
	}

	@Before
	public void registerWithAdmin() throws Exception {
		device = registerWithConfiguration("commands" + (++registered) + "@example.com");
		// Lock and wipe act only while this admin is active; lockAndWipeNeedTheDeviceAdmin removes
		// it to show that nothing happens without it.
		shadowOf(policyManager).setActiveAdmin(new ComponentName(context, DeviceAdmin.class));
	}

	/**
	 * The intent service is built and handles the intent on the calling thread, but the tests
	 * still await each effect rather than assert it at once.
	 */
	private void push(String command) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(C2DMessageTask.COMMAND, command);
		Robolectric.buildIntentService(FCMListenerService.class, intent).create().handleIntent();
	}

	/**
	 * Collections.unmodifiableList gives a read-only view, and the lock covers only the lookup,
	 * not later reads through that view.
	 */
	private List<JSONObject> locations() {
		synchronized (server) {
			return Collections.unmodifiableList(server.list(device.getDeviceId(), "locations"));
		}
	}

	@Test
	public void locatePostsAFreshFix() throws Exception {
		push(C2DMessageTask.LOCATE);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The location can be simulated only once a listener is registered; simulated before that,
		// it would reach no one.
		await("a location request", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		// Setting a fixed time gives the posted located_at a known source; the check below
		// requires whole seconds followed by Z.
		fix.setTime(1700000000000L);
		shadowOf(locationManager).simulateLocation(fix);

		await("the posted location", () -> locations().size() == 1);
		JSONObject posted = locations().get(0);
		assertEquals(51.5, posted.getDouble("latitude"), 0.0);
		assertEquals(-0.12, posted.getDouble("longitude"), 0.0);
		assertTrue(posted.getString("located_at").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		// The listener goes once the location is delivered, so one locate command yields one
		// posted location and then stops listening.
		await("the listener removed", () -> shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void lockAndWipeGoThroughTheDevicePolicy() throws Exception {
		push(C2DMessageTask.LOCK);
		await("the lock", keyguardManager::isKeyguardLocked);
		push(C2DMessageTask.WIPE);
		await("the wipe", () -> shadowOf(policyManager).getWipeCalledTimes() == 1);
	}

	@Test
	public void lockAndWipeNeedTheDeviceAdmin() throws Exception {
		DeviceAdmin.removeAdmin(context);
		push(C2DMessageTask.LOCK);
		push(C2DMessageTask.WIPE);
		// There is no effect to await here, so a fixed pause gives both commands time to act
		// before the absence of any lock or wipe is checked.
		Thread.sleep(500);
		assertFalse(keyguardManager.isKeyguardLocked());
		assertEquals(0, shadowOf(policyManager).getWipeCalledTimes());
	}

	@Test
	public void alarmSoundsAtFullVolumeUntilTheUserIsBack() throws Exception {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 1 makes both steps visible: the alarm raises the volume to the stream's
		// maximum, and stopping it restores 1.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
		push(C2DMessageTask.ALARM);
		await("the siren", () -> RunningService.ALARM.isRunning() && !ShadowToneGenerator.getPlayedTones().isEmpty());
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

		// A user-present broadcast is what ends the alarm, so its task is cleared and the earlier
		// volume comes back.
		new UserPresentActionReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
		await("the siren stopped", () -> RunningService.ALARM.getTask() == null);
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void screenOnStopsTheAlarmOnlyPastTheKeyguard() {
		C2DMessageTask alarm = new C2DMessageTask(context, new Bundle(), new ComponentName(context, DeviceAdmin.class));
		// The alarm task is placed directly, with no push, so only ScreenReceiver decides whether
		// it is cancelled.
		RunningService.ALARM.setTask(alarm);
		// While input is restricted, screen-on must not cancel; screen-off must not cancel either,
		// even once the restriction is lifted.
		shadowOf(keyguardManager).setInRestrictedInputMode(true);
		new ScreenReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(keyguardManager).setInRestrictedInputMode(false);
		new ScreenReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(alarm.isCanceled());

		new ScreenReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(alarm.isCanceled());
		// ALARM is shared static state; clearing it keeps later tests such as
		// anUnknownCommandChangesNothing from seeing a task.
		RunningService.ALARM.setTask(null);
	}

	@Test
	public void syncTakesTheServersConfiguration() throws Exception {
		synchronized (server) {
			// The server's configuration record is changed first, so SYNC can only get
			// location_tracking from the server.
			server.record(device.getDeviceId(), "configuration").put("location_tracking", true);
		}
		push(C2DMessageTask.SYNC);
		await("the tracking setting",
				() -> DeviceConfigurationProvider.load(context.getContentResolver()).isLocationTracking());
	}

	@Test
	public void anUnknownCommandChangesNothing() throws Exception {
		// An unrecognised command name and a missing command are both sent; each must leave every
		// effect below untouched.
		push("format");
		push(null);
		Thread.sleep(500);
		assertFalse(keyguardManager.isKeyguardLocked());
		assertEquals(0, shadowOf(policyManager).getWipeCalledTimes());
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		assertNull(RunningService.ALARM.getTask());
		assertTrue(locations().isEmpty());
	}

	@Test
	public void deaconDeliversToTheSameCommands() throws Exception {
		new DeaconManager(context).registerReceiver(device);
		// The same LOCK command now travels through the Deacon receiver instead of FCM, and send
		// must report true.
		assertTrue(PushServer.start().send(device.getDeviceId(), Collections.singletonMap(C2DMessageTask.COMMAND, C2DMessageTask.LOCK)));
		await("the lock", keyguardManager::isKeyguardLocked);
	}
}
