/*
 * Calls the system-information REST request, then writes its REST status code to the rows the uri
 * selects, together with any response fields that are among SystemInformationProvider.COLUMNS.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class SystemInformationSyncTask extends RESTServiceTask {
	
	private Uri uri;
	private SystemInformationProvider systemInformationProvider;
	private String selection;
	private String[] selectionArgs;
	
	public SystemInformationSyncTask(RESTServiceRequest request, Uri uri, SystemInformationProvider systemInformationProvider) {
		super(systemInformationProvider.getContext(), request);
		this.uri = uri;
		this.systemInformationProvider = systemInformationProvider;
		// Selection stays null, so updateRows is narrowed by the uri alone.
		selection = null;
		selectionArgs = null;
	}
	
	@Override
	public Task runTask() {
		// execute rest service - set response and json
		callRestService(request);
		
		ContentValues values;
		
		// This update runs whatever the method or outcome; when json is null, only the status
		// column is written.
		if (json != null) {
			values = DbBase.copyValuesOnly(
					new SystemInformationProvider(json).getValues(),
					SystemInformationProvider.COLUMNS);
		}
		else {
			values = new ContentValues();
		}
		
		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
		
		systemInformationProvider.updateRows(uri, values, selection, selectionArgs);
		
		return this;
	}
}
