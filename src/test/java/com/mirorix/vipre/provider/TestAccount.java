package com.mirorix.vipre.provider;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;

/**
 * A user and a device registered with the stand-in account server (started by the test) as the
 * app registers them.
 */
public final class TestAccount {
	private TestAccount() {
	}

	/**
	 * Waits until the URI gives count rows and none of them waits for the server.
	 */
	public static void awaitSynced(ContentResolver resolver, Uri localUri, int count) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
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

	public static DeviceProvider register(Context context, String email) throws InterruptedException {
		ContentResolver resolver = context.getContentResolver();
		UserProvider.insertEmailUser(context, email, "secret", true);
		awaitSynced(resolver, UserProvider.LOCAL_CONTENT_URI, 1);
		if (!UserProvider.hasUser(resolver)) {
			fail("sign-up failed: " + UserProvider.loadLocalUser(resolver).getValues());
		}
		DeviceProvider.insertDevice(context, "Ann's phone", false);
		awaitSynced(resolver, DeviceProvider.LOCAL_URI, 1);
		return DeviceProvider.getDevice(resolver);
	}
}
