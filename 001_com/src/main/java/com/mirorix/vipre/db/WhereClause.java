/*
 * Instances are made only through the static factories, each of which pairs a column with ?
 * placeholders and the matching string arguments. The fields are final and are read back through
 * the two getters.
 */
package com.mirorix.vipre.db;

import android.content.ContentValues;

/**
 * A selection with its bound arguments, as SQLiteDatabase.query and update take them.
 */
public final class WhereClause {
	private final String selection;
	private final String[] selectionArgs;

	private WhereClause(String selection, String[] selectionArgs) {
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}

	public static WhereClause equalTo(ColumnNameType column, String value) {
		return new WhereClause(column.name + "=?", new String[] { value });
	}

	/**
	 * The long is bound as its decimal text, so 42 becomes "42".
	 */
	public static WhereClause equalTo(ColumnNameType column, long value) {
		return equalTo(column, Long.toString(value));
	}

	/**
	 * Matches the column against the value the given map holds for it.
	 */
	public static WhereClause equalsValue(String colName, ContentValues values) {
		// The argument is null when values has no entry for colName. Values that are not strings
		// are bound as their text.
		return new WhereClause(colName + "=?", new String[] { values.getAsString(colName) });
	}

	/**
	 * For column id with {3, 7}, this gives "id IN (?,?)" with the args {"3","7"}. An empty array
	 * gives "id IN ()" with no args, and a null element is bound as the text "null".
	 */
	public static WhereClause inList(ColumnNameType column, Long[] values) {
		String[] args = new String[values.length];
		for (int idx = 0; idx < values.length; idx++) {
			args[idx] = String.valueOf(values[idx]);
		}
		return new WhereClause(column.name + " IN (" + SqlPlaceholders.placeholders(values.length) + ")", args);
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}
}
