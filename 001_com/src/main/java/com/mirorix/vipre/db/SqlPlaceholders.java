package com.mirorix.vipre.db;

import android.text.TextUtils;

import java.util.Collections;

/**
 * Bind-parameter lists for SQL IN clauses.
 */
public final class SqlPlaceholders {
	private SqlPlaceholders() {
	}

	/**
	 * Returns count question marks separated by commas, e.g. 3 gives "?,?,?" and 0 gives "".
	 */
	public static String placeholders(int count) {
		return TextUtils.join(",", Collections.nCopies(count, "?"));
	}
}
