/*
 * Calls the subscription REST request and, on a successful GET with a JSON body, replaces the
 * stored subscription. The current row is deleted first, then the values built by
 * SubscriptionDataProvider.fromJson are inserted with the REST status code added.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

class SubscriptionSyncTask extends RESTServiceTask {
	
	private static final String TAG = SubscriptionSyncTask.class.getName();
	
	private Uri uri;
	private SubscriptionDataProvider subscriptionProvider;
	
	public SubscriptionSyncTask(RESTServiceRequest request, Uri uri, SubscriptionDataProvider subscriptionProvider) {
		super(subscriptionProvider.getContext(), TAG, request);
		this.uri = uri;
		this.subscriptionProvider = subscriptionProvider;
	}
	
	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		
		// execute rest service - set response and json
		callRestService(request);
		
		if (uri != null) {
			if (this.json != null && "get".equalsIgnoreCase(getMethod()) && response.isSuccessful() && this.json != null) {
				// delete current row
				subscriptionProvider.deleteSubscription();
				
				// insert new subscription data
	        	SubscriptionDataProvider insertSubscriptionProvider = SubscriptionDataProvider.fromJson(this.json);
	        	
	        	ContentValues values = insertSubscriptionProvider.getValues();
	        	
				values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
				
				subscriptionProvider.insertSubscription(values);
			}
			
			// The notification is sent for any non-null uri, including failed or non-GET requests
			// where nothing changed, so observers get a change signal after every call that has a
			// uri.
			subscriptionProvider.getContext().getContentResolver().notifyChange(SubscriptionDataProvider.CONTENT_URI, null);
			
			logDebug("runTask() - exit");
		}
		return this;
	}

}
