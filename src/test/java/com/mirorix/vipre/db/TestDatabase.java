package com.mirorix.vipre.db;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirorix.vipre.cloud.DeaconManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * DatabaseHelper keeps one open database for the life of the process, while Robolectric gives
 * every test a new application and data folder: tests close and drop it when they end, once the
 * app's own work has ended.
 */
public final class TestDatabase {
	private TestDatabase() {
	}

	public static void reset() throws Exception {
		awaitAppThreads();
		Field field = DatabaseHelper.class.getDeclaredField("instance");
		field.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) field.get(null);
		if (helper != null) {
			helper.close();
			field.set(null, null);
		}
	}

	/**
	 * Stops the push client's threads and waits, running what the main thread has queued, for up
	 * to thirty seconds until no other thread runs the app's code (scans, notifier and server
	 * calls among them).
	 */
	public static void awaitAppThreads() throws InterruptedException {
		String busy = null;
		for (int i = 0; i < 600; i++) {
			busy = null;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (thread.getKey().getName().equals(DeaconManager.class.getName())) {
					thread.getKey().interrupt();
				} else if (thread.getKey() != Thread.currentThread()) {
					for (StackTraceElement frame : thread.getValue()) {
						if (frame.getClassName().startsWith("com.mirorix.vipre.")
								&& !frame.getClassName().startsWith("com.mirorix.vipre.stubserver.")) {
							busy = thread.getKey().getName() + " at " + frame;
						}
					}
				}
			}
			if (busy == null) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		fail("the app's work still runs: " + busy);
	}
}
