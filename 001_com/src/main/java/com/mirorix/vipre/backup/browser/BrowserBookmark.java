/*
 * Describes a row of the bookmark table for DbBase, with title and url columns each built by
 * ColumnNameType.newColumn with 2 and null.
 */
package com.mirorix.vipre.backup.browser;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

public class BrowserBookmark extends DbBase {
	// Column definitions
	static final ColumnNameType titleColumn = ColumnNameType.newColumn("title",
			2, null);
	static final ColumnNameType urlColumn = ColumnNameType.newColumn("url",
			2, null);

	public BrowserBookmark() {
		super();
	}

	@Override
	public final String getTableName() {
		return "bookmark";
	}
}
