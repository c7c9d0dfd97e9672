/*
 * Checks that push identifiers reach both the local device record and the account server's device
 * entry. One test runs the FCM instance-id service by hand and compares the result with the token
 * Firebase returns. The other sends C2DM broadcasts through C2DMReceiver, and broadcastC2dm then
 * builds C2DMService from any start request the receiver left. serverPushId reads the server's
 * entry under its lock and gives an empty string when push_id is absent, because it uses
 * optString.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.messaging.C2DMReceiver;
import com.mirorix.vipre.messaging.C2DMService;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.WithAccountServer;
import com.mirorix.vipre.push.C2DMessageTask;
import com.mirorix.vipre.receiver.DeviceAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new push token or registration reaching the device record and the account server, and the
 * C2DM path from broadcast to command.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends WithAccountServer {

	private String serverPushId(String deviceId) {
		synchronized (server) {
			return server.devices.get(deviceId).optString("push_id");
		}
	}

	@Test
	public void refreshedTokenReachesTheDeviceRecordAndTheServer() throws Exception {
		final String deviceId = registerWithConfiguration("pushregistrationtest1@example.com").getDeviceId();
		// The expected value is fetched with the sender id from the resources and the FCM scope.
		String token = FirebaseInstanceId.getInstance().getToken(context.getString(R.string.gcm_sender_id), "FCM");

		// handleIntent runs the work on the test thread. The server check still polls, since the
		// upload may finish later.
		Robolectric.buildIntentService(FCMInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().handleIntent();
		await("the server's push id", () -> token.equals(serverPushId(deviceId)));
		// The local record is read only after the server already holds the token.
		assertEquals(token, DeviceProvider.getDevice(context.getContentResolver()).getPushId());
	}

	private void broadcastC2dm(Intent intent) {
		new C2DMReceiver().onReceive(context, intent);
		// This is null when the receiver started nothing, so no service is built.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null) {
			// The intent is handed to onStartCommand with flags 0 and start id 1.
			Robolectric.buildService(C2DMService.class, started).create().startCommand(0, 1);
		}
	}

	@Test
	public void c2dmRegistersOnceTheRecordsExistAndRunsCommands() throws Exception {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "c2dm-1");
		new C2DMReceiver().onReceive(context, registration);
		// Before any device record exists, the registration must not start the service at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// After registration, the same registration intent now goes on to the server.
		final String deviceId = registerWithConfiguration("pushregistrationtest2@example.com").getDeviceId();
		broadcastC2dm(registration);
		await("the server's push id", () -> "c2dm-1".equals(serverPushId(deviceId)));
		// an error names no id; with the server out of reach no reply can put the old one back
		stopServer();
		try {
			broadcastC2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
			// The test waits for the app threads, so any reaction to the error is finished before
			// the record is checked.
			TestDatabase.awaitAppThreads();
		} finally {
			// The server is restarted in finally, so the later checks and tests find it even if
			// the broadcast throws.
			startServer();
		}
		// The error intent carries no registration_id, so the id from the first registration must
		// still be in place.
		assertEquals("c2dm-1", DeviceProvider.getDevice(context.getContentResolver()).getPushId());

		// The lock command acts through DevicePolicyManager, and this makes the app's DeviceAdmin
		// component the active admin.
		shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, DeviceAdmin.class));
		broadcastC2dm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(C2DMessageTask.COMMAND, C2DMessageTask.LOCK));
		await("the lock", () -> context.getSystemService(KeyguardManager.class).isKeyguardLocked());
	}
}
