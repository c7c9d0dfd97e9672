/*
 * Calls the user REST request, then updates the user rows matched by uri and the optional
 * selection. The update carries the REST status code plus any response fields that belong to
 * UserProvider.COLUMNS, whatever the method or outcome.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

/**
 * Applies results from the REST service for the user to the provider.
 */
class UserSyncTask extends RESTServiceTask {

	private Uri uri;
	private UserProvider userProvider;
	private String selection;
	private String[] selectionArgs;
	
	public UserSyncTask(RESTServiceRequest request, Uri uri, UserProvider userProvider) {
		super(userProvider.getContext(), request);
		this.uri = uri;
		this.userProvider = userProvider;
		selection = null;
		selectionArgs = null;
	}
	
	/**
	 * Clones selectionArgs so later changes to the caller's array do not affect the update; null
	 * stays null.
	 */
	public UserSyncTask(RESTServiceRequest request, Uri uri, UserProvider userProvider, String selection, String[] selectionArgs) {
		super(userProvider.getContext(), request);
		this.uri = uri;
		this.userProvider = userProvider;
		this.selection = selection;
		if (selectionArgs != null) {
			this.selectionArgs = selectionArgs.clone();
		}
		else {
			this.selectionArgs = null;
		}
	}
	
	@Override
	public Task runTask() {
		// execute rest service - set response and json
		callRestService(request);
		
		ContentValues values;
		
		// When json is null, only the status column is written, so the rows still record
		// responseCode.
		if (json != null) {
			values = DbBase.copyValuesOnly(
					new UserProvider(json).getValues(),
					UserProvider.COLUMNS);
		}
		else {
			values = new ContentValues();
		}
		
		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
		
		userProvider.updateRows(uri, values, selection, selectionArgs);
		
		return this;
	}

}
