/*
 * Runs one prepared REST request for a dictionary word and then brings the local dictionary table
 * in line with the reply. After callRestService, it writes the HTTP status into the REST status
 * column, along with any fields of the response JSON that are table columns. An OK or 404 reply to
 * DELETE removes the local row or rows; any other outcome updates them. Item URIs (match codes 2
 * and 4) target the row whose id is the last path segment, and collection URIs use the selection
 * given to the constructor.
 */
package com.mirorix.vipre.backup.dictionary;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class DictionaryWordSyncTask extends RESTServiceTask {
	
	private DictionaryWordsSyncProvider provider;
	private Uri uri;
	private String selection;
	private String[] selectionArgs;
	
	/**
	 * Leaves selection null, so on a collection URI runTask updates or deletes with no WHERE
	 * clause.
	 */
	public DictionaryWordSyncTask(RESTServiceRequest request, Uri uri, DictionaryWordsSyncProvider dictionary) {
		super(dictionary.getContext(), request);
		this.uri = uri;
		this.provider = dictionary;
		selection = null;
		selectionArgs = null;
	}
	
	public DictionaryWordSyncTask(RESTServiceRequest request, Uri uri, DictionaryWordsSyncProvider dictionary, 
			String selection, String[] selectionArgs) {
		
		super(dictionary.getContext(), request);
		this.uri = uri;
		this.provider = dictionary;
		this.selection = selection;

		// Cloning keeps later changes to the caller's array from altering which rows runTask
		// touches.
		if (selectionArgs != null) {
			this.selectionArgs = selectionArgs.clone();
		} 
	}
	
	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		
		callRestService(request);
		
		logDebug("runTask() - http status: " + responseCode);
		
		if (uri != null) {

			ContentValues values;
			
			if (json != null) {
				values = DictionaryWordsSyncProvider.copyValuesOnly(
						new DictionaryWordsSyncProvider(json).getValues(), 
						DictionaryWordsSyncProvider.COLUMNS);
			} else {
				values = new ContentValues();
			}
			
			values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
			
			String id = null;
			
			switch (DictionaryWordsSyncProvider.URI_MATCHER.match(uri)) {
			case 2:
			case 4: id = uri.getLastPathSegment();
				break;
			default: id = null;
				break;
			}
			
			// A 404 counts as success for DELETE, so a word the server no longer has is still
			// removed locally. A failed DELETE falls through to the update branches and only
			// records the status and reply fields.
			if ("delete".equalsIgnoreCase(getMethod()) && 
					(response.isOk() || responseCode == 404)) { 
				if (!TextUtils.isEmpty(id)) {
					logDebug("runTask() - local item delete count: " + 
							provider.deleteRows(uri, DbBase.idColumn.name + "=?", new String[] {id}) + " from: " +
							uri.toString());
				} else {
					logDebug("runTask() - local collection delete count: " + provider.deleteRows(uri, selection, selectionArgs));
				}
			} else if (!TextUtils.isEmpty(id)) {
				logDebug("runTask() - local item updated count: " + 
						provider.updateRows(uri, values, DbBase.idColumn.name + "=?", new String[] {id}) + 
						" from: " +
						uri.toString());
			} else {
				logDebug("runTask() - local collection updated count: " + 
						provider.updateRows(uri, values, selection, selectionArgs));
			}
		
			logDebug("runTask() - exit ");
		}
			
		return this;
	}
}
