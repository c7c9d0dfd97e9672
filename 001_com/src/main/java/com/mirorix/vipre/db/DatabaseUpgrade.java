/*
 * Creates, empties and migrates the app's SQLite tables from a string array resource that lists
 * table classes. Each entry is turned into a DbBase instance by reflection, and that instance
 * supplies the table name, id column and column list used to generate SQL. createTables and
 * truncateTables handle all tables in one transaction, while upgradeVersions runs per-version
 * statement lists taken from further array resources. The public operations return this so they
 * can be chained, and a statement that throws SQLException inside their loops is printed and
 * skipped, so one bad table does not stop the rest.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.resources.ArrayResources;
import com.mirorix.vipre.resources.BoolResources;

public class DatabaseUpgrade {
	private final Resources resources;
	private String packageName;
	private final SQLiteDatabase database;
	private final Context context;

    private final boolean debug;

	public DatabaseUpgrade(final SQLiteDatabase db, final Context context) {
		this.database = db;
		this.context = context;
		this.resources = context.getResources();
		try {
			this.packageName = "com.mirorix.vipre";
		} catch (final UnsupportedOperationException e) {
			this.packageName = "com.mirorix.vipre";
		}

        // Debug logging of generated SQL is controlled by a boolean resource, read once here.
        this.debug = context.getResources().getBoolean(BoolResources.debug);
	}

	public DatabaseUpgrade createTables() {
		final String[] tables = resources.getStringArray(ArrayResources.db_names);

		database.beginTransaction();
		for (final String tableName : tables) {
			final DbBase instance = instantiateDb(tableName);
			if (null != instance) {
				final String sql = buildCreateSql(instance);
				if (!TextUtils.isEmpty(sql)) {
					try {
                        logDebug("create table: " + sql);
						// A failing CREATE is printed and skipped; the transaction is still marked
						// successful below, so the tables that did work are kept.
						database.execSQL(sql);
					} catch (final SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();

		return this;
	}

	public DatabaseUpgrade truncateTables() {
		final String[] tables = resources.getStringArray(ArrayResources.db_names);

		database.beginTransaction();
		for (final String tableName : tables) {
			final DbBase instance = instantiateDb(tableName);
			if (null != instance) {
				final String sql = buildDeleteSql(instance);
				if (!TextUtils.isEmpty(sql)) {
					try {
                        logDebug("truncate sql: " + sql);
                        // The device_detail table is emptied through DeviceProvider's content URI,
                        // so the delete goes through that provider instead of raw SQL; every other
                        // table gets a plain delete.
                        if ("device_detail".equals(instance.getTableName())) {
                            context.getContentResolver().delete(DeviceProvider.DETAIL_URI, null, null);
                        } else {
                            database.execSQL(sql);
                        }
					} catch (final SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		// SQLite refuses VACUUM inside a transaction, so it runs only after endTransaction, to
		// reclaim the space freed by the deletes.
		database.execSQL("VACUUM");

		return this;
	}

	private DbBase instantiateDb(final String tableName) {
		// Entries are class names relative to packageName, for example entry x.Y becomes
		// com.mirorix.vipre.x.Y; newInstance needs an accessible no-argument constructor, and any
		// failure returns null, which createTables and truncateTables skip.
		final String className = String.format("%s.%s", packageName, tableName);
		try {
			final Class<?> clazz = Class.forName(className);
			return (DbBase) clazz.newInstance();
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public DatabaseUpgrade upgradeVersions(final int versionOld, final int versionNew) {
		final String[] tables = resources.getStringArray(ArrayResources.db_names);
		for (String tableName : tables) {
			// Only dotted entries are migrated; the last segment names the per-version arrays.
			final String[] parts = tableName.split("\\.");
			if (parts.length >= 2) {
				for (int i = versionOld + 1; i <= versionNew; i++) {
					// Example: upgrading from 3 to 5 for entry x.Y looks up arrays Y_4 and Y_5 in
					// that order; the arrays are looked up under the running app's package name,
					// and a missing one has identifier 0 and is skipped.
					final String fieldName = String.format("%s_%d", parts[parts.length - 1], i);
					final int fieldId = resources.getIdentifier(fieldName, "array", context.getPackageName());
					if (fieldId > 0) {
						final String[] operations = resources.getStringArray(fieldId);
						// Each item is either the keyword create or drop, replaced by generated
						// SQL for this table, or a literal statement run as is; these statements
						// run outside any transaction.
						for (String op : operations) {
							final DbBase entity = instantiateDb(tableName);
							if ("create".equals(op)) {
								op = buildCreateSql(entity);
							} else if ("drop".equals(op)) {
								op = buildDropSql(entity);
							}
							try {
                                logDebug("executing SQL statement: " + op);
								database.execSQL(op);
							} catch (final SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return this;
	}

	public String buildCreateSql(final DbBase db) {
		final ColumnNameType[] fields = db.getColumns();
		if (null != fields) {
			// Example: table t, id column _id and one column c of SQL type text give: create table
			// if not exists t ( _id integer primary key autoincrement, c text).
			final StringBuilder sbuf = new StringBuilder(String.format(
					"create table if not exists %s ( %s integer primary key autoincrement", db.getTableName(),
					db.getIdColumnName()));
			for (final ColumnNameType col : fields) {
				sbuf.append(String.format(", %s %s", col.name, col.getSqlType()));
				if (!TextUtils.isEmpty(col.defValue)) {
					// The default value is inserted verbatim, so text defaults must carry their
					// own quotes.
					sbuf.append(String.format(" default %s", col.defValue));
				}
			}
			sbuf.append(')');
			return sbuf.toString();
		}
		// A null column list yields an empty string, which createTables treats as nothing to
		// create.
		return "";
	}

	public String buildDropSql(final DbBase db) {
		return String.format("drop table if exists %s", db.getTableName());
	}

	public String buildDeleteSql(final DbBase db) {
		return String.format("delete from %s", db.getTableName());
	}

	@Override
	public String toString() {
		return "DatabaseUpgrade{" + "_resources=" + resources + ", _packageName='" + packageName + '\''
				+ ", _db=" + database + '}';
	}

    private void logDebug(final String msg) {
        if (debug) {
            Log.d("com.mirorix.vipre.db.DatabaseUpgrade", msg);
        }
    }
}
