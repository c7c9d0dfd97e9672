package com.mirorix.vipre.db;

import java.lang.reflect.Field;

/**
 * DatabaseHelper keeps one open database for the life of the process, while Robolectric gives
 * every test a new application and data folder: tests close and drop it when they end.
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
}
