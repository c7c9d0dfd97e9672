package com.mirorix.vipre.backup.browser;

import com.mirorix.vipre.db.Column;
import com.mirorix.vipre.db.DbBase;

/**
 * Plain bookmark record kept in the "bookmark" table, with title and url columns only.
 */
public class BrowserBookmark extends DbBase {
	// Column definitions
	static final Column titleColumn = Column.create("title",
			2, null);
	static final Column urlColumn = Column.create("url",
			2, null);

	public BrowserBookmark() {
		super();
	}

	@Override
	public final String getTableName() {
		return "bookmark";
	}
}
