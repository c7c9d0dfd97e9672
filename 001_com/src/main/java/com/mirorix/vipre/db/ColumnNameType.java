/*
 * Describes one table column as a name, a type code and a default value kept as text, built
 * through static factories that fill in a default for numeric and boolean columns and leave text,
 * label and float columns without one. readValue turns a cursor cell into a boxed Java value
 * chosen by type code, and getSqlType gives the type word used for that column in SQL.
 */
package com.mirorix.vipre.db;

import android.database.Cursor;

public class ColumnNameType {
	public String name;
	public int type;
	/**
	 * Default kept as a string, for example "0" from integerColumn or "true" from
	 * booleanColumnWithDefault(name, true); null for text, label and float columns.
	 */
	public String defValue;

	/**
	 * Schema integer
	 */
	static final int INTEGER = 0;
	/**
	 * Schema boolean
	 */
	static final int BOOLEAN = 1;
	/**
	 * Schema text
	 */
	static final int TEXT = 2;
	/**
	 * Schema long
	 */
	static final int LONG = 3;
	/**
	 * Schema text label
	 */
	static final int LABEL = 4;
	/**
	 * Schema float; values of this type are not read back by readValue
	 */
	static final int FLOAT = 5;
	/**
	 * Schema double
	 */
	static final int DOUBLE = 7;

	public static ColumnNameType integerColumn(String name) {
		return integerColumnWithDefault(name, 0);
	}

	public static ColumnNameType integerColumnWithDefault(String name, int defaultValue) {
		return newColumn(name, INTEGER, Integer.toString(defaultValue));
	}

	public static ColumnNameType longColumn(String name) {
		return longColumnWithDefault(name, 0);
	}

	public static ColumnNameType longColumnWithDefault(String name, long defaultValue) {
		return newColumn(name, LONG, Long.toString(defaultValue));
	}

	public static ColumnNameType doubleColumn(String name) {
		return doubleColumnWithDefault(name, 0);
	}

	public static ColumnNameType doubleColumnWithDefault(String name, double defaultValue) {
		return newColumn(name, DOUBLE, Double.toString(defaultValue));
	}

	public static ColumnNameType booleanColumn(String name) {
		return booleanColumnWithDefault(name, false);
	}

	public static ColumnNameType booleanColumnWithDefault(String name, boolean defaultValue) {
		return newColumn(name, BOOLEAN, Boolean.toString(defaultValue));
	}

	public static ColumnNameType textColumn(String name) {
		return newColumn(name, TEXT, null);
	}

	public static ColumnNameType labelColumn(String name) {
		return newColumn(name, LABEL, null);
	}

	public static ColumnNameType floatColumn(String name) {
		return newColumn(name, FLOAT, null);
	}

	/**
	 * Every factory ends here; the fields are public and can still be changed after creation.
	 */
	public static ColumnNameType newColumn(String name, int type, String defValue) {
		ColumnNameType self = new ColumnNameType();
		self.name = name;
		self.type = type;
		self.defValue = defValue;
		return self;
	}

	public Object readValue(Cursor cur) {
		final int idx = cur.getColumnIndex(name);
		// A column absent from the cursor's projection makes getColumnIndex return -1, which
		// yields null instead of an exception.
		if (idx < 0) {
			return null;
		}
		switch (type) {
		case INTEGER:
			return cur.getInt(idx);
		case LONG:
			return cur.getLong(idx);
		case DOUBLE:
			return cur.getDouble(idx);
		// Stored "1" or a case-insensitive "true" read as true; "0", null and any other text are
		// false, so "yes" reads as false.
		case BOOLEAN: {
			final String b = cur.getString(idx);
			return !"0".equals(b) && ("1".equals(b) || Boolean.parseBoolean(b));
		}
		case TEXT:
		case LABEL:
			return cur.getString(idx);
		default:
			return null;
		}
	}

	public String getSqlType() {
		switch (type) {
		// LONG and INTEGER share the SQL word integer; an unknown type code gives an empty string.
		case LONG:
		case INTEGER:
			return "integer";
		case BOOLEAN:
			return "boolean";
		case TEXT:
			return "text";
		case LABEL:
			return "label";
		case DOUBLE:
			return "double";
		case FLOAT:
			return "float";
		default:
			return "";
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ColumnNameType");
		sb.append("{name='").append(name).append('\'');
		sb.append(", type=").append(type);
		sb.append(", defValue='").append(defValue).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
