/*
 * Calls the phone-number REST request and mirrors its outcome into the phone-number provider. A
 * successful DELETE removes the matching local row. A successful GET upserts every returned number
 * by phone_number_id, then deletes local rows whose id was not returned. Any other method, or a
 * failed response, stamps the REST status code onto the rows that the uri and selection match.
 * callRestService must run first, because it fills response, json and responseCode, which every
 * branch reads.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.db.SqlPlaceholders;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies results from the REST service for phone numbers to the provider.
 */
class PhoneNumberSyncTask extends RESTServiceTask {
	
	private Uri uri;
	private PhoneNumberSyncProvider provider;
	private String selection;
	private String[] selectionArgs;
	
	public PhoneNumberSyncTask(RESTServiceRequest request, Uri uri, PhoneNumberSyncProvider provider) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		selection = null;
		selectionArgs = null;
	}
	
	/**
	 * Clones selectionArgs so later changes to the caller's array do not alter the rows this task
	 * deletes or updates; a null array leaves the field null.
	 */
	public PhoneNumberSyncTask(RESTServiceRequest request, Uri uri, PhoneNumberSyncProvider provider, String selection, String[] selectionArgs) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = selection;
		if (selectionArgs != null) {
			this.selectionArgs = selectionArgs.clone();
		}
	}
	
	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		
		// execute rest service - set response and json
		callRestService(request);
		
		if (uri != null) {
			String method = getMethod();
			
			// The local row is addressed by the request uri's last path segment appended to
			// CONTENT_URI, so a uri ending in /42 deletes CONTENT_URI/42, still narrowed by
			// selection.
			if ("delete".equalsIgnoreCase(method) && response.isSuccessful()) {
				// DELETE SUCCESSFUL
				String numberId = uri.getLastPathSegment();
				Uri phoneNumberUri = PhoneNumberSyncProvider.CONTENT_URI.buildUpon().appendPath(numberId).build();
				
				int deletedCount = provider.delete(phoneNumberUri, selection, selectionArgs);
				
				logDebug("runTask() - delete count:" + deletedCount + " from: " + phoneNumberUri.toString());
			}
			else if ("get".equalsIgnoreCase(method) && response.isSuccessful()) {
				// GET SUCCESSFUL - get JSONArray and update database
				try {
					// Without a phone_numbers key the task returns early, so local rows stay
					// untouched and the cleanup delete below never runs.
					if (!json.has("phone_numbers")) {
						logDebug("runTask() - response not as expected: " + json.toString());
						logDebug("runTask() - exit");
						return this;
					}
					
					// get the JSONArray from the Json
					JSONArray phoneNumbers = json.getJSONArray("phone_numbers");
					
					int len = phoneNumbers.length();
					List<String> numberIds = new LinkedList<String>();
			        
			        ContentResolver cr = provider.getContext().getContentResolver();
			        // This local uri shadows the uri field, so the lookup, inserts and updates
			        // below target the whole table, not the request uri.
			        Uri uri = PhoneNumberSyncProvider.CONTENT_URI;
			        
			        for (int i = 0; i < len; i++) {
			        	JSONObject jsonObject = phoneNumbers.getJSONObject(i);
			        	
			        	PhoneNumberSyncProvider phoneNumberSyncProvider = PhoneNumberSyncProvider.fromJson(jsonObject);
			        	
			        	// The id is recorded before the existence check, so the cleanup keeps the
			        	// row whether it is inserted or updated.
			        	numberIds.add(phoneNumberSyncProvider.getPhoneNumberId());
			        	
			        	// see if the phone number exists already
			        	PhoneNumberSyncProvider phoneNumberSyncProviderCheck = PhoneNumberSyncProvider.findByNumberId(cr, uri, phoneNumberSyncProvider.getPhoneNumberId());
			        	
			        	// if phone number is empty - insert new
			        	if (TextUtils.isEmpty(phoneNumberSyncProviderCheck.getPhoneNumberId())) {
			        		// Insert the phone number
			        		ContentValues values = phoneNumberSyncProvider.getValues();
			        		
			        		// A lookup result with an empty phone_number_id means no local row
			        		// matched, so the number is inserted with the status code stored as a
			        		// string, e.g. "200".
			        		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
			        		
			        		// Inserts the phone number into the provider
			        		Uri inserted = cr.insert(uri, values);
			        		
			        		logDebug("runTask() - inserted: " + inserted.toString());
			        	}
			        	else {
			        		// update existing phone number
			        		Uri rowUri = uri.buildUpon().appendPath(Long.toString(phoneNumberSyncProviderCheck.getId())).build();
			        		
			        		// Existing rows are updated through their local primary key from
			        		// getId, e.g. CONTENT_URI/7 for a row whose id is 7, not through
			        		// phone_number_id.
			        		ContentValues values = phoneNumberSyncProvider.getValues();
			        		
			        		values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
			        		
			        		int count = cr.update(rowUri, values, null, null);
			        		
			        		logDebug("runTask() = updated (" + count + "): " + rowUri.toString());
			        	}
			        }
			        
			        // remove phone numbers that are not in the response
			        int deletedRows = cr.delete(PhoneNumberSyncProvider.CONTENT_URI, "phone_number_id not in (" + SqlPlaceholders.placeholders(numberIds.size()) + ")", numberIds.toArray(new String[0]));
			        
			        // The cleanup delete above binds one argument per collected id, so if the
			        // response held ids a and b, every local row whose phone_number_id is neither
			        // a nor b is removed.
			        logDebug("runTask() - deleted: " + deletedRows);
			        
				} catch (JSONException e) {
					// A JSON error ends the loop where it fails; rows already written stay and the
					// cleanup delete is skipped.
					logError("runTask() - exception:", e);
				}
			}
			else {
				ContentValues values;
				
				// Only fields listed in the provider's COLUMNS are copied from the response, so
				// other JSON keys never reach updateRows; with no JSON body, only the rest status
				// column is written.
				if (json != null) {
					values = DbBase.copyValuesOnly(
							new PhoneNumberSyncProvider(json).getValues(),
							PhoneNumberSyncProvider.COLUMNS);
				}
				else {
					values = new ContentValues();
				}
				
				values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
				
				int count = provider.updateRows(uri, values, selection, selectionArgs);
				
				logDebug("runTask() - updated count:" + count);
			}
			
			logDebug("runTask() - exit");
		}
		return this;
	}

}
