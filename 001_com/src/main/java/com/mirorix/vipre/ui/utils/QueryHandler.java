/*
 * Runs ContentResolver queries off the calling thread through AsyncQueryHandler and hands each
 * finished cursor to one optional listener.
 */
package com.mirorix.vipre.ui.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class QueryHandler extends AsyncQueryHandler {
    private QueryListener listener;

	public QueryHandler(ContentResolver cr) {
        super(cr);
    }

    public void setListener(QueryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // With no listener set the result is dropped; nothing here closes the cursor.
        if (listener != null) {
            listener.onQueryResult(token, cookie, cursor);
        }
    }    
}
