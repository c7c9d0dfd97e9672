/*
 * Keeps one table row as a ContentValues map keyed by column name and moves it between a Cursor,
 * JSON objects and SQLite insert or update calls. Subclasses name the table, list their columns in
 * getColumns and may override toJsonName, formatValue, toLocalName and parseValue to rename or
 * convert fields on the way to and from JSON. The typed getters and setters all share the values
 * map. buildContentValues filters that map to the declared columns plus _id before insert or
 * insertOrUpdate writes it. A purge trims a table to its 1000 rows with the largest value in a
 * subclass-chosen column.
 */
package com.mirorix.vipre.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.collect.Lists;
import com.mirorix.vipre.R;
import com.mirorix.vipre.utils.DebugLog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DbBase extends ContentProvider implements Serializable {

	public abstract String getTableName();

	protected DatabaseHelper dbHelper = null;
	/**
	 * Per-instance store of the row that every getter, setter, JSON conversion and write goes
	 * through; getValues hands out this same object, not a copy.
	 */
	protected final ContentValues values = new ContentValues();
	/**
	 * Returned by the base getColumns; with it buildContentValues is empty, so a subclass must
	 * override getColumns for insert or insertOrUpdate to write anything.
	 */
	public static final ColumnNameType NO_COLUMNS[] = new ColumnNameType[0];

	public static final ColumnNameType idColumn = ColumnNameType
			.integerColumn("_id");
	public static final ColumnNameType restStatusColumn = ColumnNameType
			.textColumn("rest_status");
	public static final ColumnNameType errorColumn = ColumnNameType
			.textColumn("error");
	public static final ColumnNameType detailsColumn = ColumnNameType
			.textColumn("details");

	@Override
	public boolean onCreate() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * The ContentProvider operations are stubs: query, getType and insert return null, and delete
	 * and update report zero rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	public DbBase() {
	}

	protected DbBase(ContentValues contentValues) {
		this();
		values.putAll(contentValues);
	}

	protected DbBase(Cursor cursor) {
		this();
		loadFromCursor(cursor);
	}

	/**
	 * _id is read on its own because getColumns lists only data columns; setId drops ids of zero
	 * or less, and a column whose readValue gives null is left out of the map.
	 */
	private void loadFromCursor(Cursor cursor) {
		if (cursor.getColumnCount() > 0) {
			int idIdx = cursor.getColumnIndex(idColumn.name);
			if (idIdx >= 0) {
				setId(cursor.getLong(idIdx));
			}
			ColumnNameType columns[] = getColumns();
			for (ColumnNameType col : columns) {
				Object v = col.readValue(cursor);
				if (v != null) {
					putValue(col.name, v);
				}
			}
		}
	}

	/**
	 * _id goes straight to setId; any other name is mapped by toLocalName (empty means skip),
	 * converted by parseValue (null means skip) and stored by putValue. A JSONException ends the
	 * loop, keeping fields already read. Since this runs in the constructor, subclass overrides of
	 * these hooks run before the subclass's own field initialisers.
	 */
	protected DbBase(JSONObject json) {
		this();
		if (json != null) {
			try {
				if (json.length() > 0) {
					JSONArray names = json.names();
					int totNames = names.length();
					for (int idx = 0; idx < totNames; idx++) {
						String jsonName = names.getString(idx);
						if (idColumn.name.equals(jsonName)) {
							setId(json.getLong(jsonName));
						} else {
							String localName = toLocalName(jsonName);
							if (!TextUtils.isEmpty(localName)) {
								Object parsedValue = parseValue(localName,
										json.get(jsonName));
								if (parsedValue != null) {
									putValue(localName, parsedValue);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				logDebug("com.mirorix.vipre.db.DbBase", e.toString());
			}
		}
	}

	/**
	 * Only String, Long, Integer, Double, Float, Boolean and JSON values are stored, the JSON ones
	 * as their text; null or any other type, such as a byte array, leaves the key unchanged.
	 */
	protected DbBase putValue(String s, Object obj) {
		if (obj instanceof String)
			values.put(s, (String) obj);
		else if (obj instanceof Long)
			values.put(s, (Long) obj);
		else if (obj instanceof Integer)
			values.put(s, (Integer) obj);
		else if (obj instanceof Double)
			values.put(s, (Double) obj);
		else if (obj instanceof Float)
			values.put(s, (Float) obj);
		else if (obj instanceof Boolean)
			values.put(s, (Boolean) obj);
		else if (obj instanceof JSONObject)
			values.put(s, obj.toString());
		else if (obj instanceof JSONArray)
			values.put(s, obj.toString());
		return this;
	}

	public JSONObject toJsonObject() {
		return valuesToJson(true);
	}

	/**
	 * Converts only the listed columns, skipping _id, names that toJsonName maps to null or empty,
	 * and values that formatValue turns into null. With needWrapper the object is nested under
	 * getJsonKey, e.g. {"device": {...}}, and a failed wrap returns the bare object. With no
	 * columns it falls back to valuesToJson(true), which wraps whatever needWrapper says.
	 */
	public JSONObject toJson(boolean needWrapper,
			ColumnNameType... columnsToConvert) {
		JSONObject jsonObject = new JSONObject();
		if (columnsToConvert != null && columnsToConvert.length != 0) {
			for (ColumnNameType col : columnsToConvert) {
				try {
					String localName = col.name;
					if (!idColumn.name.equals(localName)) {
						Object value = getValueFor(col);
						String jsonName = toJsonName(localName);
						if (!TextUtils.isEmpty(jsonName)) {
							Object val2 = formatValue(localName, value);
							if (val2 != null) {
								jsonObject.put(jsonName, val2);
							}
						}
					}
				} catch (JSONException e) {
					logDebug("com.mirorix.vipre.db.DbBase", e.toString());
				}
			}
			if (needWrapper) {
				JSONObject wrapper = new JSONObject();
				try {
					wrapper.accumulate(getJsonKey(), jsonObject);
					return wrapper;
				} catch (JSONException e) {
					logDebug("com.mirorix.vipre.db.DbBase", e.toString());
				}
			} else {
				return jsonObject;
			}
		} else {
			return valuesToJson(true);
		}
		return jsonObject;
	}

	/**
	 * Type codes: 0 int, 1 boolean, 2 string, 3 long, 6 blob, 7 double, anything else string. The
	 * int, long and double getters return Integer.MIN_VALUE, Long.MIN_VALUE or Double.MIN_VALUE
	 * for an absent key, and those are turned into null here, so a stored value equal to one of
	 * them also reads as null.
	 */
	Object getValueFor(ColumnNameType col) {
		Object value = null;
		switch (col.type) {
		case 2: // '\002'
			value = getStringValue(col);
			break;

		case 0: // '\0'
			int iv = getIntValue(col);
			if (iv != 0x80000000) {
				value = Integer.valueOf(iv);
			}
			break;

		case 1: // '\001'
			// A missing boolean reads as false, so boolean columns always produce a value.
			value = Boolean.valueOf(getBooleanValue(col));
			break;

		case 3: // '\003'
			long lv = getLongValue(col);
			if (lv != 0x8000000000000000L) {
				value = Long.valueOf(lv);
			}
			break;

		case 7: // '\007'
			double dv = getDoubleValue(col);
			if (dv != 4.9406564584124654E-324D) {
				value = Double.valueOf(dv);
			}
			break;

		case 6: // '\006'
			value = getBlobValue(col);
			break;

		case 4: // '\004'
		case 5: // '\005'
		default:
			value = getStringValue(col);
			break;
		}
		return value;
	}

	/**
	 * Converts every stored entry except _id and passes each hook result to put without the null
	 * checks that toJson makes.
	 */
	public JSONObject valuesToJson(boolean needWrapper) {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			try {
				String localName = entry.getKey();
				if (!idColumn.name.equals(localName)) {
					jsonObject.put(toJsonName(localName),
							formatValue(localName, entry.getValue()));
				}
			} catch (JSONException e) {
				logDebug("com.mirorix.vipre.db.DbBase", e.toString());
			}
		}

		if (needWrapper) {
			JSONObject wrapper = new JSONObject();
			try {
				wrapper.accumulate(getJsonKey(), jsonObject);
				return wrapper;
			} catch (JSONException e) {
				logDebug("com.mirorix.vipre.db.DbBase", e.toString());
			}
		} else {
			return jsonObject;
		}
		return jsonObject;
	}

	protected String getJsonKey() {
		return getTableName();
	}

	public String toJsonString() {
		return toJsonObject().toString();
	}

	protected String toJsonName(String name) {
		return name;
	}

	protected Object formatValue(String name, Object value) {
		return value;
	}

	String toLocalName(String jsonName) {
		return jsonName;
	}

	protected Object parseValue(String name, Object value) {
		return value;
	}

	/**
	 * Ids of zero or less are ignored; insert and insertOrUpdate store the id that SQLite assigns.
	 */
	public DbBase setId(long id) {
		if (id > 0L) {
			setLongValue(idColumn, id);
		}
		return this;
	}

	/**
	 * With no _id stored this is Long.MIN_VALUE, which insertOrUpdate treats as a new row.
	 */
	public long getId() {
		return getLongValue(idColumn);
	}

	public String getIdColumnName() {
		return idColumn.name;
	}

	public String getErrorMessage() {
		return getStringValue(errorColumn);
	}

	public JSONObject getDetailsJson() {
		String detailsString = getStringValue(detailsColumn);
		if (!TextUtils.isEmpty(detailsString)) {
			try {
				return new JSONObject(detailsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads details as names mapped to message arrays: {"email": ["is invalid"]} gives "is
	 * invalid". The first element of the first non-empty array in key order is returned; null
	 * comes back if there is none or if a value reached before one is not an array.
	 */
	public String getFirstDetailValue() {
		JSONObject detailsJson = getDetailsJson();
		if (detailsJson != null) {
			try {
				Iterator<?> detailIter = detailsJson.keys();
				String key = null;
				JSONArray detailsMessages;

				while (detailIter.hasNext()) {
					key = (String) detailIter.next();
					detailsMessages = detailsJson.getJSONArray(key);
					if (detailsMessages.length() > 0) {
						return detailsMessages.getString(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected String getAsString(String name) {
		return values.getAsString(name);
	}

	protected String getStringValue(ColumnNameType column) {
		return values.getAsString(column.name);
	}

	protected long getLongValue(ColumnNameType column) {
		Long v = values.getAsLong(column.name);
		return v != null ? v.longValue() : 0x8000000000000000L;
	}

	protected double getDoubleValue(ColumnNameType column) {
		Double v = values.getAsDouble(column.name);
		return v != null ? v.doubleValue() : 4.9406564584124654E-324D;
	}

	protected int getIntValue(ColumnNameType column) {
		Integer v = values.getAsInteger(column.name);
		return v != null ? v.intValue() : 0x80000000;
	}

	protected boolean getBooleanValue(ColumnNameType column) {
		Boolean v = values.getAsBoolean(column.name);
		return v != null ? v.booleanValue() : false;
	}

	protected byte[] getBlobValue(ColumnNameType column) {
		return values.getAsByteArray(column.name);
	}

	protected DbBase setLongValue(ColumnNameType column, long value) {
		values.put(column.name, Long.valueOf(value));
		return this;
	}

	protected DbBase setDoubleValue(ColumnNameType column, double value) {
		values.put(column.name, Double.valueOf(value));
		return this;
	}

	protected DbBase setIntValue(ColumnNameType column, int value) {
		values.put(column.name, Integer.valueOf(value));
		return this;
	}

	/**
	 * A null value is still put, so the key exists holding null, whereas setValue leaves the key
	 * unchanged.
	 */
	protected DbBase setTextValue(String key, CharSequence value) {
		if (value != null) {
			values.put(key, value.toString());
		} else {
			values.put(key, (String) value);
		}
		return this;
	}

	/**
	 * Stores the value under the column's name through putValue, so a null or unsupported value
	 * leaves the column unchanged.
	 */
	protected DbBase setValue(ColumnNameType column, Object value) {
		return putValue(column.name, value);
	}

	protected DbBase setColumnText(ColumnNameType column, CharSequence value) {
		return setTextValue(column.name, value);
	}

	protected DbBase setBooleanValue(ColumnNameType column, boolean value) {
		values.put(column.name, Boolean.valueOf(value));
		return this;
	}

	/**
	 * With nothing to write it returns -1 without touching the database; on success the new id is
	 * stored, so a later insertOrUpdate updates that row.
	 */
	public synchronized long insert(SQLiteDatabase db) {
		long newId = -1;
		ContentValues contentValues = buildContentValues();
		if (contentValues.size() > 0) {
			String tableName = getTableName();
			newId = db.insert(tableName, null, contentValues);
			if (newId != -1)
				setLongValue(idColumn, newId);
		}
		return newId;
	}

	// keeps only the given columns (and the id)
	private synchronized ContentValues copyColumnValues(
			ColumnNameType columnsToKeep[]) {
		// Works on a copy, so the instance map is untouched: values {_id=5, name=a, tmp=1} with
		// columns [name] give {_id=5, name=a}. Keys are removed after the loop, not while
		// iterating.
		ContentValues contentValues = new ContentValues(values);
		List<String> keysToRemove = Lists.newArrayList();
		for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
			String key = entry.getKey();
			if (!idColumn.name.equals(key)) {
				boolean found = false;
				int totColumns = columnsToKeep.length;
				for (int idx = 0; idx < totColumns; idx++) {
					ColumnNameType columnToKeep = columnsToKeep[idx];
					found = key.equals(columnToKeep.name);
					if (found)
						break;
				}
				if (!found) {
					keysToRemove.add(key);
				}
			}
		}

		for (String key : keysToRemove) {
			contentValues.remove(key);
		}
		return contentValues;
	}

	public synchronized ContentValues buildContentValues() {
		ColumnNameType columns[] = getColumns();
		ContentValues toUpdate = new ContentValues();
		if (columns.length > 0) {
			toUpdate = copyColumnValues(columns);
		}
		return toUpdate;
	}

	public WhereClause whereEquals(String colName) {
		return WhereClause.equalsValue(colName, values);
	}

	public WhereClause idWhere() {
		return whereEquals(idColumn.name);
	}

	public static WhereClause idIn(Long ids[]) {
		return WhereClause.inList(idColumn, ids);
	}

	/**
	 * A positive id updates that row by _id, and success needs at least one changed row; if no row
	 * has that id the result is false and nothing is inserted. Otherwise the row is inserted and
	 * its new id stored, and an exception from insert is logged and gives false.
	 */
	public synchronized boolean insertOrUpdate(SQLiteDatabase db) {
		ContentValues contentValues = buildContentValues();
		boolean success = false;
		if (contentValues.size() > 0) {
			String tableName = getTableName();
			if (getId() > 0L) {
				success = false;
				WhereClause whereClause = idWhere();
				if (db.update(tableName, contentValues, whereClause.getSelection(),
						whereClause.getSelectionArgs()) > 0L) {
					success = true;
				}
			} else {
				success = false;
				try {
					long newId = db.insert(tableName, null, contentValues);
					if (newId > -1L) {
						success = true;
						setId(newId);
					}
				} catch (Exception e) {
					logDebug(
							"com.mirorix.vipre.db.DbBase",
							(new StringBuilder(
									"insertOrUpdate() - caught exception inserting into table: "))
									.append(tableName).toString());
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	public ContentValues getValues() {
		return values;
	}

	protected ColumnNameType[] getColumns() {
		return NO_COLUMNS;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DbBase");
		builder.append("{values=").append(values);
		builder.append('}');
		return builder.toString();
	}

	/**
	 * Logs only when a context exists and the debug boolean resource is true.
	 */
	protected void logDebug(String tag, String message) {
		if (getContext() != null && getContext().getResources().getBoolean(R.bool.debug)) {
			Log.d(tag, message);
		}
	}

	/**
	 * Throws if the key is absent; otherwise returns its string form and removes the key from the
	 * caller's ContentValues.
	 */
	protected String requireValue(ContentValues contentValues, String colName) {
		if (!contentValues.containsKey(colName)) {
			throw new IllegalArgumentException(
					(new StringBuilder(
							"ContentValues Do NOT Contain Value for Key="))
							.append(colName).toString());
		}
		String value = contentValues.getAsString(colName);
		contentValues.remove(colName);
		return value;
	}

	public static String readRestStatus(Cursor cursor) {
		String restStatus = null;
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			int idx = cursor.getColumnIndex(restStatusColumn.name);
			if (idx >= 0) {
				restStatus = cursor.getString(idx);
			}
		}
		return restStatus;
	}

	public String getRestStatus() {
		return getStringValue(restStatusColumn);
	}

	public static boolean isPendingRestCall(Cursor cursor) {
		String restStatus = readRestStatus(cursor);
		return cursor.getCount() > 0
				&& !TextUtils.isEmpty(restStatus)
				&& ("posting".compareTo(restStatus) == 0
						|| "putting".compareTo(restStatus) == 0
						|| "getting".compareTo(restStatus) == 0 || "deleting"
						.compareTo(restStatus) == 0);
	}

	/**
	 * Compares the stored status with the decimal text of statusToFind, so 404 matches only "404";
	 * empty or in-progress statuses never match.
	 */
	public static boolean matchesRestStatus(Cursor cursor, int statusToFind) {
		return cursor.getCount() > 0
				&& !TextUtils.isEmpty(readRestStatus(cursor))
				&& !isPendingRestCall(cursor)
				&& readRestStatus(cursor).compareTo(
						Integer.toString(statusToFind)) == 0;
	}

	public static Set keySet(ContentValues contentValues) {
		Set keySet = new HashSet();
		for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
			keySet.add(entry.getKey());
		}

		return keySet;
	}

	// keeps only the given columns
	public static ContentValues copyValuesOnly(
			ContentValues contentValues, ColumnNameType columnsToKeep[]) {
		// Unlike copyColumnValues, _id is dropped unless listed; the input is copied and left
		// unchanged.
		ContentValues newValues = new ContentValues(contentValues);
		Set keysToRemove = keySet(newValues);
		for (ColumnNameType col : columnsToKeep) {
			keysToRemove.remove(col.name);
		}

		for (Object key : keysToRemove) {
			newValues.remove((String) key);
		}
		return newValues;
	}

	protected String unknownUriMessage(Uri uri) {
		return (new StringBuilder("Unknown URI: ")).append(uri).toString();
	}

	/**
	 * Doubles each quote strictly between the first and last quote and keeps those two as
	 * delimiters: 'O'Brien' becomes 'O''Brien'. Values under three characters, or with nothing
	 * between the outer quotes, come back unchanged.
	 */
	public static String escapeQuotes(String value) {
		if (!TextUtils.isEmpty(value) && value.length() >= 3) {
			int startQuoteIdx = value.indexOf('\'');
			int endQuoteIdx = value.lastIndexOf('\'');
			if (startQuoteIdx != -1 && endQuoteIdx - startQuoteIdx > 1) {
				String firstPart = value.substring(0, startQuoteIdx + 1);
				String middlePart = value.substring(startQuoteIdx + 1,
						endQuoteIdx).replace("'", "''");
				String endPart = value.substring(endQuoteIdx, value.length());
				value = (new StringBuilder(String.valueOf(firstPart)))
						.append(middlePart).append(endPart).toString();
			}
		}
		return value;
	}

	/**
	 * Does nothing unless getPurgeColumn is overridden. A cutoff of 0, which is also what a failed
	 * query leaves, skips the delete.
	 */
	public void purgeOldRows() {
		int count = 1000;
		DebugLog.debug("com.mirorix.vipre.db.DbBase", (new StringBuilder(
				"purgeWithRetentionByCount() - count = ")).append(count)
				.toString());
		String tableName = getTableName();
		ColumnNameType purgeColumn = getPurgeColumn();
		if (purgeColumn != null) {
			DebugLog.debug("com.mirorix.vipre.db.DbBase", (new StringBuilder(
					"Purging ")).append(tableName).append(" table.").toString());
			// UTC keeps the local offset out of an elapsed time, so 83250 ms prints as 01:23.250.
			DateFormat simpleDateFormat = new SimpleDateFormat("mm:ss.SSS");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			long startTime = System.currentTimeMillis();
			long cutoffTime = findCutoffTime();
			if (cutoffTime != 0L) {
				deleteRowsBefore(cutoffTime);
				DebugLog.debug(
						"com.mirorix.vipre.db.DbBase",
						(new StringBuilder("Purge total time: "))
								.append(simpleDateFormat
										.format(new Date(System
												.currentTimeMillis()
												- startTime))).toString());
			}
		}
	}

	protected ColumnNameType getPurgeColumn() {
		return null;
	}

	/**
	 * Returns the smallest of the 1000 largest purge-column values. With 1500 distinct timestamps
	 * the cutoff is the 1000th newest, so the 500 older rows go, while rows tied with the cutoff
	 * stay.
	 */
	private long findCutoffTime() {
		SQLiteDatabase db = DatabaseHelper.getInstance(getContext())
				.getDatabase();
		String subQuery = String.format(
				"SELECT %2$s FROM %1$s ORDER BY %2$s DESC LIMIT %3$s",
				new Object[] { getTableName(), getPurgeColumn().name,
						Integer.valueOf(1000) });
		String query = String
				.format("SELECT MIN(%2$s) AS cutoff_time FROM (%1$s)",
						new Object[] { subQuery, getPurgeColumn().name });
		long cutoffTime = 0L;
		try {
			SQLiteStatement statement = db.compileStatement(query);
			try {
				cutoffTime = statement.simpleQueryForLong();
			} finally {
				statement.close();
			}
			DebugLog.debug("com.mirorix.vipre.db.DbBase",
					(new StringBuilder("Purge cut-off time: "))
							.append(cutoffTime).toString());
		} catch (Exception e) {
			DebugLog.debug("com.mirorix.vipre.db.DbBase", e.getMessage());
		}
		return cutoffTime;
	}

	/**
	 * Deletes in batches of at most 200000 rows picked by _id; SELECT CHANGES() counts the rows
	 * the last statement removed, and the loop repeats while a batch was full. 450000 old rows go
	 * as 200000, 200000 and 50000.
	 */
	private void deleteRowsBefore(long cutoffTime) {
		SQLiteDatabase db = DatabaseHelper.getInstance(getContext())
				.getDatabase();
		long maxDeleted = 200000L;
		String sql = String
				.format("DELETE FROM %1$s WHERE _id IN (SELECT _id FROM %1$s WHERE %2$s < %3$s LIMIT %4$s)",
						new Object[] { getTableName(),
								getPurgeColumn().name, Long.valueOf(cutoffTime),
								Long.valueOf(maxDeleted) });
		DebugLog.debug("com.mirorix.vipre.db.DbBase", (new StringBuilder(
				"Purge SQL: ")).append(sql).toString());
		try {
			long totDeleted = 0L;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"mm:ss.SSS");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			SQLiteStatement statement = db
					.compileStatement("SELECT CHANGES()");
			try {
			do {
				long startTime = System.currentTimeMillis();
				db.execSQL(sql);
				totDeleted = statement.simpleQueryForLong();
				Date elapsedTime = new Date(
						System.currentTimeMillis() - startTime);
				DebugLog.debug(
						"com.mirorix.vipre.db.DbBase",
						String.format("Purged %s rows in %s.",
								new Object[] { Long.valueOf(totDeleted),
										simpleDateFormat.format(elapsedTime) }));
			} while (totDeleted == maxDeleted);
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			DebugLog.debug("com.mirorix.vipre.db.DbBase", e.getMessage());
		}
	}
}
