package com.mirorix.vipre.db;

import android.database.Cursor;

/**
 * Row in table "backup": a backed-up item known by its name, its alias and the md5 hash of its
 * content, with the file name of its icon.
 */
public class Backup extends DbBase {
	static final ColumnNameType nameColumn = ColumnNameType.textColumn("name");
	static final ColumnNameType aliasColumn = ColumnNameType.textColumn("alias");
	static final ColumnNameType hashColumn = ColumnNameType.textColumn("hash");
	static final ColumnNameType iconFilenameColumn = ColumnNameType.textColumn("icon_filename");
	static final ColumnNameType[] allColumns = { nameColumn, aliasColumn, hashColumn, iconFilenameColumn };

	public Backup() {
	}

	private Backup(Cursor cursor) {
		super(cursor);
	}

	public static Backup loadFromCursor(Cursor cursor) {
		return new Backup(cursor);
	}

	public String getIconFilename() {
		return getStringValue(iconFilenameColumn);
	}

	@Override
	protected ColumnNameType[] getColumns() {
		return allColumns;
	}

	@Override
	public String getTableName() {
		return "backup";
	}
}
