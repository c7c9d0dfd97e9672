package com.mirorix.vipre.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.TestAccount;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.provider.WithAccountServer;

import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share beside WithAccountServer: the activity a screen started last, and
 * an account made on the stand-in server through the providers.
 */
public final class Screens {
	private Screens() {
	}

	/**
	 * The class name of the activity started last, or null.
	 */
	public static String lastStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static void awaitStarted(Class<?> activity) throws Exception {
		WithAccountServer.await(activity.getSimpleName(), () -> activity.getName().equals(lastStarted()));
	}

	/**
	 * Signs up on the server; the user stays stored on the device.
	 */
	public static void signUp(String email, String password) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		UserProvider.insertEmailUser(context, email, password, false);
		TestAccount.awaitSynced(context.getContentResolver(), UserProvider.LOCAL_CONTENT_URI, 1);
	}

	/**
	 * Adds a device of the stored user on the server; the device stays stored on the device.
	 */
	public static void addDevice(String name) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		DeviceProvider.insertDevice(context, name, false);
		TestAccount.awaitSynced(context.getContentResolver(), DeviceProvider.LOCAL_URI, 1);
	}

	/**
	 * Forgets what the device stored of its devices, and of the user too; the server keeps them.
	 */
	public static void forgetLocally(boolean user) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.delete(DeviceProvider.LOCAL_URI, null, null);
		if (user) {
			resolver.delete(UserProvider.LOCAL_CONTENT_URI, null, null);
		}
	}
}
