package com.mirorix.vipre.backup.browser;

import com.mirorix.vipre.db.Column;
import com.mirorix.vipre.db.DbBase;

/**
 * Browser history record kept in "web_history". visited_at uses the same type code as title and
 * url.
 */
public class BrowserHistory extends DbBase {
	// Column definitions
	static final Column titleColumn = Column.create("title",
			2, null);
	static final Column urlColumn = Column.create("url", 2,
			null);
	static final Column visitedAtColumn = Column.create("visited_at",
			2, null);

	public BrowserHistory() {
		super();
	}

	@Override
	public final String getTableName() {
		return "web_history";
	}
}
