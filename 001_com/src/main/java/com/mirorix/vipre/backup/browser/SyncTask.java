/*
 * Runs one REST request for a bookmark and then makes the local table agree with the outcome. The
 * local rows to change come either from the selection the caller gave or, for a single-item uri,
 * from the id in the uri. The provider applies all changes through LOCAL_CONTENT_URI.
 */
package com.mirorix.vipre.backup.browser;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

/**
 * Sends one bookmark request, then writes the answer into the local rows it concerns: the server's
 * fields and the HTTP status, or, for a delete the server confirms (200 or 404), removes them.
 */
class SyncTask extends RESTServiceTask {
	private final Uri uri;
	private final BrowserBookmarkSyncProvider provider;
	private final String selection;
	private final String[] selectionArgs;

	SyncTask(RESTServiceRequest request, Uri uri, BrowserBookmarkSyncProvider provider) {
		this(request, uri, provider, null, null);
	}

	SyncTask(RESTServiceRequest request, Uri uri, BrowserBookmarkSyncProvider provider, String selection,
			String[] selectionArgs) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = selection;
		// The array is copied, so a caller that changes its own array later cannot change the rows
		// this task updates.
		this.selectionArgs = selectionArgs != null ? selectionArgs.clone() : null;
	}

	@Override
	public Task runTask() {
		// The request is sent before any local row is touched, so the update or delete below
		// reflects the result of this call.
		callRestService(request);
		String where = selection;
		String[] whereArgs = selectionArgs;
		// Match code 2 is the single-item form of the uri, and the caller's selection is replaced.
		// For example, a uri ending in /42 targets only the local row whose id is 42.
		if (BrowserBookmarkSyncProvider.URI_MATCHER.match(uri) == 2) {
			where = DbBase.idColumn.name + "=?";
			whereArgs = new String[] { uri.getLastPathSegment() };
		}
		Uri localUri = BrowserBookmarkSyncProvider.LOCAL_CONTENT_URI;
		// Any other outcome keeps the rows, including a delete that failed with another status. In
		// that case the status is recorded on the rows.
		if ("delete".equalsIgnoreCase(getMethod()) && (response.isOk() || responseCode == 404)) {
			provider.delete(localUri, where, whereArgs);
		} else {
			// Without a JSON body only the status is written. With a body, only the server values
			// whose columns are in allColumns are copied.
			ContentValues values = json != null ? DbBase.copyValuesOnly(
					BrowserBookmarkSyncProvider.fromJson(json).getValues(), BrowserBookmarkSyncProvider.allColumns)
					: new ContentValues();
			// The status is stored as text, so 500 is written as "500".
			values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
			provider.update(localUri, values, where, whereArgs);
		}
		return this;
	}
}
