package com.mirorix.vipre.db;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.lang.reflect.Field;

/**
 * DatabaseHelper keeps one open database for the life of the process, while Robolectric gives
 * every test a new application and data folder: tests close and drop it when they end. Also what
 * the tests against the stand-in server share: waiting for rows to sync, and a signed-up user with
 * a device.
 */
public final class TestDatabase {
	private TestDatabase() {
	}

	public static void reset() throws ReflectiveOperationException {
		Field field = DatabaseHelper.class.getDeclaredField("instance");
		field.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) field.get(null);
		if (helper != null) {
			helper.close();
			field.set(null, null);
		}
	}

	/**
	 * Waits until the URI gives count rows and none of them waits for the server.
	 */
	public static void awaitSynced(ContentResolver resolver, Uri localUri, int count) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Cursor cursor = resolver.query(localUri, null, null, null, null);
			try {
				boolean pending = false;
				while (cursor.moveToNext()) {
					pending |= DbBase.isPendingRestCall(cursor);
				}
				if (cursor.getCount() == count && !pending) {
					return;
				}
			} finally {
				cursor.close();
			}
			Thread.sleep(50);
		}
		fail("not synced: " + localUri);
	}

	public static DeviceProvider registerUserAndDevice(Context context, String email) throws InterruptedException {
		ContentResolver resolver = context.getContentResolver();
		UserProvider.insertEmailUser(context, email, "secret", true);
		awaitSynced(resolver, UserProvider.LOCAL_CONTENT_URI, 1);
		DeviceProvider.insertDevice(context, "Ann's phone", false);
		awaitSynced(resolver, DeviceProvider.LOCAL_URI, 1);
		return DeviceProvider.getDevice(resolver);
	}
}
