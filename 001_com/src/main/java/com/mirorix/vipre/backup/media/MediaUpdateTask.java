/*
 * Runs a REST request, then mirrors its outcome into the local media table through the provider. A
 * delete request that succeeded or got 404 removes the matching local rows. Any other result
 * updates those rows with the server's JSON, filtered to known columns, plus the HTTP status. The
 * rows are picked by the row id at the end of the URI when its matcher code is one of the listed
 * ones, and otherwise by the stored selection.
 */
package com.mirorix.vipre.backup.media;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class MediaUpdateTask extends RESTServiceTask {
	private Uri uri;
	private MediaSyncProvider provider;
	private String selection;
	private String[] selectionArgs;

	public MediaUpdateTask(RESTServiceRequest request, Uri uri, MediaSyncProvider provider) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = null;
		this.selectionArgs = null;
	}

	public MediaUpdateTask(RESTServiceRequest request, Uri uri, MediaSyncProvider provider,
			String selection, String[] selectionArgs) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = selection;
		if (selectionArgs != null) {
			// Cloned so later changes to the caller's array cannot alter the selection used when
			// the task runs.
			this.selectionArgs = ((String[]) selectionArgs.clone());
		}
	}

	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		callRestService(this.request);
		logDebug("runTask() - http status: " + this.responseCode);
		// With no URI the request is still sent, but the local table is left untouched.
		if (this.uri != null) {
			// Server fields are copied only for names in allColumns; with no JSON body the row
			// gets only the status column.
			ContentValues values = this.json != null ? DbBase.copyValuesOnly(
					new MediaSyncProvider(this.json).getValues(), MediaSyncProvider.allColumns)
					: new ContentValues();

			values.put(DbBase.restStatusColumn.name, Integer.toString(this.responseCode));
			String id = null;
			// For the listed matcher codes the last URI segment is taken as the row id; other
			// codes leave id null, and the stored selection is used instead.
			switch (MediaSyncProvider.uriMatcher.match(this.uri)) {
				case 6:
				case 8:
				case 10:
				case 12:
				case 2:
				case 4:
					id = this.uri.getLastPathSegment();
			}

			String method = getMethod();
			if (("delete".equalsIgnoreCase(method))
					&& ((this.response.isOk()) || (this.responseCode == 404))) {
				if (!TextUtils.isEmpty(id)) {
					int count = this.provider.deleteAndNotify(this.uri,
							DbBase.idColumn.name + "=?", new String[] {
								id
							});
					logDebug("runTask() - local item delete count: " + count + " from: "
							+ this.uri.toString());
				} else {
					int count = this.provider.deleteAndNotify(this.uri,
							this.selection, this.selectionArgs);
					logDebug("runTask() - local collection delete count: " + count);
				}
			} else if (!TextUtils.isEmpty(id)) {
				int changes = this.provider.updateAndNotify(this.uri, values, DbBase.idColumn.name
						+ "=?", new String[] {
					id
				});
				logDebug("runTask() - local item updated count: " + changes + " from: "
						+ this.uri.toString());
			} else {
				int changes = this.provider.updateAndNotify(this.uri, values, this.selection,
						this.selectionArgs);
				logDebug("runTask() - local collection updated count: " + changes);
			}
			logDebug("runTask() - exit");
		}
		return this;
	}
}
