/*
 * Tests DatabaseHelper's schema and DBPurgeJob under Robolectric with the app's Application class.
 * One test compares a fresh database with the columns declared by each DbBase class named in the
 * db_names array resource. Another builds an old-version file by hand so that the helper upgrades
 * it. The third fills three tables past the limit, then runs the purge job. TestDatabase.reset
 * after each test closes the helper's process-wide instance, so the next test opens a new database
 * instead of reusing the last one.
 */
package com.mirorix.vipre.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.job.DBPurgeJob;
import com.mirorix.vipre.resources.ArrayResources;
import com.mirorix.vipre.utils.AppContext;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() throws Exception {
		TestDatabase.reset();
	}

	private static Set<String> columnsOf(SQLiteDatabase db, String table) {
		Set<String> names = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return names;
	}

	@Test
	public void freshInstallCreatesEveryTableWithItsColumns() throws Exception {
		// No file exists yet in this test's data folder, so getInstance creates the schema rather
		// than upgrading it.
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
		assertEquals(0x5e, db.getVersion());
		// Each resource entry is a class name relative to com.mirorix.vipre, created through its
		// no-argument constructor. The test compares exact sets of "_id" plus the declared
		// columns, so both an extra column and a missing column fail.
		for (String name : context.getResources().getStringArray(ArrayResources.db_names)) {
			DbBase table = (DbBase) Class.forName("com.mirorix.vipre." + name).newInstance();
			Set<String> expected = new HashSet<String>();
			expected.add("_id");
			for (ColumnNameType column : table.getColumns()) {
				expected.add(column.name);
			}
			assertEquals(name, expected, columnsOf(db, table.getTableName()));
		}
		assertTrue(columnsOf(db, "stats").contains("mon_txt_rcd"));
	}

	@Test
	public void upgradeFromVersion92AddsTheLaterColumnsAndKeepsTheRows() {
		// The old schema is written to the file the helper then opens; closing it with version 92
		// makes the helper upgrade instead of creating.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("shim.db"), null);
		old.execSQL("create table scandetails ( _id integer primary key autoincrement, files_scanned integer default 0,"
				+ " timestamp integer default 0, scan_id integer default 0, scan_canceled boolean default false)");
		old.execSQL("create table device_detail ( _id integer primary key autoincrement, device_id text, name text,"
				+ " group_id text, rest_status text)");
		old.execSQL("create table scan_log ( _id integer primary key autoincrement, scan_id integer default 0,"
				+ " path text, scanned_at integer default 0)");
		// scan_type is left out here; the later check that it reads as 1 shows that the upgrade
		// fills it in for existing rows.
		old.execSQL("insert into scandetails (files_scanned, timestamp, scan_id) values (12, 1000, 7)");
		old.execSQL("insert into device_detail (device_id, name) values ('41', 'old phone')");
		old.setVersion(92);
		old.close();

		SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();

		assertEquals(94, db.getVersion());
		assertTrue(columnsOf(db, "scandetails").contains("scan_type"));
		assertTrue(columnsOf(db, "device_detail").contains("mac_address"));
		assertTrue(columnsOf(db, "scan_log").contains("threat_risk_flags"));
		ScanDetails scan = ScanDetails.getByScanId(context, 7);
		assertEquals(12, scan.getFilesScanned());
		assertEquals(1, scan.getScanType());
		assertEquals("old phone", DatabaseUtils.stringForQuery(db, "select name from device_detail", null));
		// device_configuration was never created in the old file, so the upgrade itself must add
		// it.
		assertTrue(columnsOf(db, "device_configuration").contains("update_mode"));
	}

	@Test
	public void purgeJobKeepsTheNewest1000RowsOfEachTable() throws InterruptedException {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
		// One transaction holds all 3009 inserts, so they commit once.
		db.beginTransaction();
		// Times run from 1 to 1003 in each table; keeping the newest 1000 must drop times 1 to 3,
		// leaving a minimum of 4.
		for (long time = 1; time <= 1003; time++) {
			ContentValues scan = new ContentValues();
			scan.put("timestamp", time);
			db.insert(ScanDetails.TABLE_NAME, null, scan);
			ContentValues entry = new ContentValues();
			entry.put("scanned_at", time);
			db.insert("scan_log", null, entry);
			ContentValues event = new ContentValues();
			event.put("logged_at", time);
			db.insert("logevent", null, event);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		// onStartJob returning true means the purge finishes on another thread, so the next loop
		// polls for it.
		assertTrue(Robolectric.setupService(DBPurgeJob.class).onStartJob(null));
		// Polls only logevent, at most 200 times every 50 ms (ten seconds); the other two tables
		// are checked after that without further waiting.
		for (int i = 0; i < 200 && DatabaseUtils.queryNumEntries(db, "logevent") > 1000; i++) {
			Thread.sleep(50);
		}

		assertEquals(1000, DatabaseUtils.queryNumEntries(db, ScanDetails.TABLE_NAME));
		assertEquals(4, DatabaseUtils.longForQuery(db, "select min(timestamp) from scandetails", null));
		assertEquals(1000, DatabaseUtils.queryNumEntries(db, "scan_log"));
		assertEquals(4, DatabaseUtils.longForQuery(db, "select min(scanned_at) from scan_log", null));
		assertEquals(1000, DatabaseUtils.queryNumEntries(db, "logevent"));
		assertEquals(4, DatabaseUtils.longForQuery(db, "select min(logged_at) from logevent", null));
	}
}
