/*
 * Keeps one process-wide SQLiteOpenHelper for the shim.db file together with its open database
 * handle, which every query and entity save in this class goes through. getInstance creates and
 * opens it on first call, onCreate and onUpgrade hand schema work to DatabaseUpgrade, and the
 * lookup methods build filters with WhereClause and QueryBuilder against the shared handle.
 * Single-row lookups close their cursors themselves, while queryPackageByEventId and
 * queryPackageByName hand open cursors to the caller to close.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mirorix.vipre.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance = null;
	private SQLiteDatabase database;
	private final Context context;
	private final boolean debugEnabled;

	private DatabaseHelper(Context context) {
		// Opens the shim.db file at schema version 0x5e; raising this number makes
		// SQLiteOpenHelper call onUpgrade on the next open.
		super(context, "shim.db", null, 0x5e);
		this.database = null;
		this.context = context;
		debugEnabled = context.getResources().getBoolean(R.bool.debug);
	}

	private static final String TAG = "com.mirorix.vipre.db.DatabaseHelper";

	/**
	 * The first caller's context is kept for the life of the instance; later calls ignore their
	 * argument and get the same helper.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
			instance.openDatabase();
		}
		return instance;
	}

	private void openDatabase() {
		try {
			database = getWritableDatabase();
			logDebug(String.format("Current Version on Open:%d new Version:%d", database.getVersion(),
					0x5e));
		} catch (SQLiteException ex) {
			// Falls back to a readable handle when opening for writing throws SQLiteException.
			database = getReadableDatabase();
		}
	}

	@Override
	public void close() {
		super.close();
		database.close();
	}

	/**
	 * Delegates to the entity's insertOrUpdate on the shared handle and passes its result straight
	 * back.
	 */
	public boolean save(DbBase entity) {
		return entity.insertOrUpdate(database);
	}

	public Cursor queryPackageByEventId(long eventId) {
		WhereClause where = WhereClause.equalTo(Package.eventIdColumn, eventId);
		Cursor cur = QueryBuilder.forTable(Package.TABLE_NAME, database)
				.setFilter(where)
				.orderByAsc(Package.friendlyNameColumn)
				.query();
		return cur;
	}

	public Cursor queryPackageByName(String packageName) {
		WhereClause where = WhereClause.equalTo(Package.packageColumn, packageName);
		Cursor cur = QueryBuilder.forTable(Package.TABLE_NAME, database)
				.setFilter(where)
				.query();
		return cur;
	}

	/**
	 * Returns the first matching row, or a fresh empty ScanDetails when nothing matches, so the
	 * result is never null; the cursor is closed either way.
	 */
	public ScanDetails getScanDetails(long scanId) {
		WhereClause where = WhereClause.equalTo(ScanDetails.scanIdColumn, scanId);
		Cursor cur = QueryBuilder.forTable(ScanDetails.TABLE_NAME, database)
				.setFilter(where)
				.query();
		if (cur != null) {
			try {
				if (cur.getCount() > 0 && cur.moveToFirst()) {
					return ScanDetails.loadFromCursor(cur);
				}
			} finally {
				cur.close();
			}
		}
		return new ScanDetails();
	}

	private Cursor findPackageCursor(long packageId) {
		// Builds a Package holding only packageId through deleteRowsBefore and uses its idWhere
		// filter to select that row.
		Package purge = Package.deleteRowsBefore(packageId);
		Cursor cur = QueryBuilder.forTable(Package.TABLE_NAME, database).setFilter(purge.idWhere()).query();
		if (cur != null && cur.getCount() != 0 && cur.moveToFirst()) {
			return cur;
		}
		if (cur != null) {
			cur.close();
		}
		// With no matching row the cursor is closed and SQLException is thrown, so getPackage
		// passes the exception on to its caller.
		throw new SQLException("No event found for id=" + packageId);
	}

	public Package getPackage(long packageId) {
		final Package result;
		Cursor cur = findPackageCursor(packageId);
		if (cur != null) {
			try {
				result = Package.loadFromCursor(cur);
			} finally {
				cur.close();
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * The name, alias and hash lookups each return the first matching row of the backup table, or
	 * null when none matches.
	 */
	public Backup getBackupByName(String name) {
		WhereClause whereClause = WhereClause.equalTo(Backup.nameColumn, name);
		Cursor cursor = QueryBuilder.forTable("backup", database).setFilter(whereClause).query();
		if (cursor != null) {
			try {
				if (cursor.getCount() != 0 && cursor.moveToFirst()) {
					return Backup.loadFromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	public Backup getBackupByAlias(String alias) {
		WhereClause whereClause = WhereClause.equalTo(Backup.aliasColumn, alias);
		Cursor cursor = QueryBuilder.forTable("backup", database).setFilter(whereClause).query();
		if (cursor != null) {
			try {
				if (cursor.getCount() != 0 && cursor.moveToFirst()) {
					return Backup.loadFromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

    public Backup getBackupByHash(String md5) {
        WhereClause whereClause = WhereClause.equalTo(Backup.hashColumn, md5);
        Cursor cursor = QueryBuilder.forTable("backup", database).setFilter(whereClause).query();
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                    return Backup.loadFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		new DatabaseUpgrade(sqLiteDatabase, context).createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Tables are created first, then upgradeVersions runs from oldVersion to newVersion on the
		// same DatabaseUpgrade.
		new DatabaseUpgrade(sqLiteDatabase, context).createTables().upgradeVersions(oldVersion, newVersion);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DatabaseHelper");
		sb.append("{db=").append(this.database);
		sb.append('}');
		return sb.toString();
	}

	private void logDebug(String message) {
		if (debugEnabled) {
			Log.d(TAG, message);
		}
	}
}
