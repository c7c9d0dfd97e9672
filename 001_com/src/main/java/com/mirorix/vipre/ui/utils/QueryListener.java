/*
 * Receives the token, cookie and cursor of a finished QueryHandler query.
 */
package com.mirorix.vipre.ui.utils;

import android.database.Cursor;

public interface QueryListener {
	public void onQueryResult(int token, Object cookie, Cursor cursor);
	
}
