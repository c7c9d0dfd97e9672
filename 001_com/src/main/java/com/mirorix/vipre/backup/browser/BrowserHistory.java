/*
 * Describes a row of the web_history table for DbBase, with title, url and visited_at columns each
 * built by ColumnNameType.newColumn with 2 and null.
 */
package com.mirorix.vipre.backup.browser;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

public class BrowserHistory extends DbBase {
	// Column definitions
	static final ColumnNameType titleColumn = ColumnNameType.newColumn("title",
			2, null);
	static final ColumnNameType urlColumn = ColumnNameType.newColumn("url", 2,
			null);
	static final ColumnNameType visitedAtColumn = ColumnNameType.newColumn("visited_at",
			2, null);

	public BrowserHistory() {
		super();
	}

	@Override
	public final String getTableName() {
		return "web_history";
	}
}
