package com.mirorix.vipre.backup.base;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.task.AbstractTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the backup tasks. While registered, it watches the device configuration and sets
 * contentChanged on every change, so the running backup reads the settings again. Its temp tables
 * live on the database connection the sync providers use, so their queries can select against them.
 */
public abstract class BackupTask extends AbstractTask {
	protected final Context context;
	protected final AtomicBoolean contentChanged = new AtomicBoolean(false);
	private final ContentObserver configObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			contentChanged.set(true);
		}
	};

	protected BackupTask(Context context, String tag) {
		super(context, tag);
		this.context = context;
	}

	protected void registerObserver() {
		context.getContentResolver().registerContentObserver(DeviceConfigurationProvider.CONTENT_URI, true, configObserver);
	}

	protected void unregisterObserver() {
		context.getContentResolver().unregisterContentObserver(configObserver);
	}

	protected void logCursor(Cursor cursor, String message) {
		logDebug(message + DatabaseUtils.dumpCurrentRowToString(cursor));
	}

	private SQLiteDatabase getDatabase() {
		return DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	protected void createTempTable(String table, String column, String type) {
		getDatabase().execSQL("create temp table if not exists " + table + " (" + column + " " + type + ")");
	}

	protected void insertRow(String table, String value) {
		getDatabase().execSQL("insert into " + table + " values (?)", new Object[] { value });
	}

	protected void dropTable(String table) {
		getDatabase().execSQL("drop table if exists " + table);
	}
}
