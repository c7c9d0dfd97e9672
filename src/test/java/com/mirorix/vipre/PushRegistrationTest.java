package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.db.TestDatabase;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.stubserver.AccountServer;
import com.mirorix.vipre.stubserver.Accounts;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new push token reaching the device record and the account server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	private static Accounts server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountServer.start().accounts;
	}

	@AfterClass
	public static void stopServer() {
		AccountServer.stop();
	}

	@After
	public void closeDatabase() throws ReflectiveOperationException {
		TestDatabase.reset();
	}

	private String serverPushId(String deviceId) {
		synchronized (server) {
			return server.devices.get(deviceId).optString("push_id");
		}
	}

	@Test
	public void refreshedTokenReachesTheDeviceRecordAndTheServer() throws Exception {
		final String deviceId = TestAccount.register(context, true).getDeviceId();
		String token = FirebaseInstanceId.getInstance().getToken(context.getString(R.string.gcm_sender_id), "FCM");

		Robolectric.buildIntentService(FCMInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().handleIntent();
		TestAccount.await("the server's push id", () -> token.equals(serverPushId(deviceId)));
		assertEquals(token, DeviceProvider.getDevice(context.getContentResolver()).getPushId());
	}
}
