package com.mirorix.vipre;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A user and this device registered on the stand-in account server, as the app's registration
 * leaves them, for tests of what runs after it.
 */
public final class TestAccount {
	private TestAccount() {
	}

	/**
	 * Waits up to ten seconds for the condition.
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Signs a new user up, registers the device and fetches its configuration; gives the device.
	 */
	public static DeviceProvider register(Context context, boolean pushViaGoogle) throws Exception {
		final ContentResolver resolver = context.getContentResolver();
		UserProvider.insertEmailUser(context, UUID.randomUUID() + "@example.com", "secret", true);
		await("the user", () -> UserProvider.hasUser(resolver));
		DeviceProvider.insertDevice(context, "phone", pushViaGoogle);
		await("the device", () -> DeviceProvider.hasDevice(resolver));
		resolver.query(DeviceConfigurationProvider.CONTENT_URI, null, null, null, null).close();
		await("the configuration", () -> "200".equals(DeviceConfigurationProvider.load(resolver).getRestStatus()));
		return DeviceProvider.getDevice(resolver);
	}
}
