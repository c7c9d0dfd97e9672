/*
 * Backs up the system user dictionary to the server, using the dictionary table as the record of
 * what was sent. Unless a dictionary restore is pending, runTask registers an observer, walks the
 * system words, then removes stale entries, and unregisters in finally. Each word is matched to a
 * local row by android_id. No row means a POST and a local insert carrying the returned
 * dictionary_id; changed text means a PUT and a local update; the same text means nothing. Local
 * writes go through dictionary/local URIs, which the provider does not mirror to the server, so no
 * second request is sent.
 */
package com.mirorix.vipre.backup.dictionary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.mirorix.vipre.backup.base.BackupTask;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDictionaryBackupTask extends BackupTask {

	public UserDictionaryBackupTask(Context context) {
		super(context, TAG);
	}

	@Override
	public final Task runTask() {
		logDebug("runTask - enter");
		
		if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("restore_pending_dictionary", false)) {
			logDebug("runTask() - bail due to restore pending");
		} else {
			try {
				registerObserver();
				backupUserDictionary();
				// Cleanup runs only if the backup was not cancelled or disabled meanwhile, since
				// it deletes server entries.
				if (canContinueBackup()) {
					cleanupUserDictionary();
				}
			} finally {
				unregisterObserver();
			}	
			logDebug("runTask - exit");
		}
		
		return this;
	}
	
	private void backupUserDictionary() {
		logDebug("backupUserDictionary() - enter");
		
		ContentResolver resolver = context.getContentResolver();	
			
		Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
		
		if (cursor != null) {
			try {
				logDebug("backupUserDictionary() - items in UserDictionary.Words.CONTENT_URI cursor: " + cursor.getCount());
				
				// backupWord never returns false as written, so the loop ends on cancellation, a
				// disabled backup or the end of the cursor.
				while (canContinueBackup() && cursor.moveToNext()) {						
					if (!backupWord(resolver, cursor)) {
						break;
					}					
				}
			} finally {
				cursor.close();			
			}
		}
		
		logDebug("backupUserDictionary() - exit");
	}
	
	private boolean backupWord(ContentResolver resolver, Cursor cursor) {

		boolean result = true;
		
		DictionaryWordsSyncProvider word = DictionaryWordsSyncProvider.loadFromCursor(cursor);
		
		DictionaryWordsSyncProvider currentWord = DictionaryWordsSyncProvider.findByAndroidId(resolver, 
				DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, word.getAndroidId()); 
		
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		
		// findByAndroidId returns an empty instance when there is no row, so an empty word means
		// this system word has no local record yet.
		if (TextUtils.isEmpty(currentWord.getWord())) {
			
			String url = HttpRequestHelper.getDeviceDictionaryUrl(context, device);
			JSONObject postContent = word.valuesToJson(false);
			
			RESTServiceResponse response = HttpRequestHelper
					.postJson(context, url, user, postContent)
					.execute();
				
			JSONObject json = response.getJson();
		
			// The local row is inserted only when the POST reply is Created and names a
			// dictionary_id. Otherwise nothing is stored, and the word is posted again on the next
			// run.
			if (response.isCreated()) {
				try {
					if (json.has(DictionaryWordsSyncProvider.DICTIONARY_ID_COLUMN.name)) {
		
						word.setDictionaryId(json.getString(DictionaryWordsSyncProvider.DICTIONARY_ID_COLUMN.name));
						word.setSyncState(Integer.toString(response.getStatusCode()));
						Uri uri = resolver.insert(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, word.getValues());
						logDebug("backupUserDictionaryWord() - inserted: " + uri.toString());
					}
				} catch (JSONException e) {
					logError("backupUserDictionaryWord() - exception", e);
				}
			} else {
				logDebug("backupUserDictionaryWord() - post failed: " + response.getStatusCode());
			}
			
		} else if (!currentWord.getWord().equals(word.getWord())) {
			
			currentWord.setWord(word.getWord());
			
			String url = HttpRequestHelper.getDictionaryEntryUrl(context, device, currentWord.getDictionaryId());
			RESTServiceResponse response = HttpRequestHelper.putJson(context, url, user, currentWord.toJsonObject()).execute();
			
			if (response.isOk()) {
				currentWord.setSyncState(Integer.toString(response.getStatusCode()));
				
				// Builds dictionary/local/<id>, match code 4, so the update selects by that id and
				// sends no PUT.
				Uri uri = DictionaryWordsSyncProvider.LOCAL_CONTENT_URI
						.buildUpon().appendPath(Long.toString(currentWord.getId())).build();
					
				int count = resolver.update(uri, currentWord.getValues(), null, null);
				
				logDebug("backupUserDictionaryWord() - inserted " + count + " record(s): " + uri.toString());
			} else {
				logDebug("backupUserDictionaryWord() - put failed: " + response.getStatusCode());
			}

		} else {
			logDebug("backupUserDictionary() - no change: " + word.toJsonString());
		}
		
		// Yields between words so other threads get a turn during a long pass.
		Thread.yield();
		
		return result;
	}
	
	/**
	 * Examples: cancelled gives false. Not cancelled with contentChanged set clears the flag and
	 * returns the current backup-enabled setting. Not cancelled with the flag clear gives true
	 * without reading the configuration.
	 */
	private boolean canContinueBackup() {
		
		boolean result = true;
		
		if (!this.isCanceled() && contentChanged.compareAndSet(true, false)) {
			result = DeviceConfigurationProvider.load(context.getContentResolver()).isBackupEnabled();
		} else if (this.isCanceled()) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Fills a temp table with the _ID of every system dictionary word and deletes the local and
	 * server entries whose android_id is not in it. The table is dropped in finally even if a step
	 * throws.
	 */
	private void cleanupUserDictionary() {
		logDebug("cleanupUserDictionary() - enter");
		try {
			String tempTableName = "TempUserDictionaryWordIDs";
			
			createTempTable(tempTableName, "_id", "text");
			
			insertExistingWordIds(tempTableName);
			deleteStaleWords(tempTableName);	
		} finally {
			dropTable("TempUserDictionaryWordIDs");
		}
		
		logDebug("cleanupUserDictionary() - exit");
	}
	
	private void insertExistingWordIds(String tableName) {
		Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
		
		if (cursor != null) {
			try {
	    		int idIndex = cursor.getColumnIndex(UserDictionary.Words._ID);
	    		
	    		while (cursor.moveToNext()) {
	    			// Holds the system _ID, not the word text.
	    			String word = cursor.getString(idIndex);
	    			
	    			insertRow(tableName, word);
	    			
	    			logDebug("insertExistingDictionaryWordIDsIntoTempTable(): " + word);
	    		}
			} finally {
				cursor.close();
			}
		}
	}
	
	private void deleteStaleWords(String tableName) {
		
		ContentResolver resolver = context.getContentResolver();
		
		// Example: with local rows for android_id 3 and 8 while the system now has only _ID 3,
		// only row 8 is selected.
		String selection = DictionaryWordsSyncProvider.ANDROID_ID_COLUMN.name + " NOT IN " +
				"(" + 
				"SELECT " + "_id" + " FROM " + tableName + 
				")";
		
		Cursor cursor = resolver.query(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, null, selection, null, null);
		
		if (cursor != null) {
			try {
				while(cursor.moveToNext()) {
					
					DictionaryWordsSyncProvider word = DictionaryWordsSyncProvider.fromCursor(cursor);
					
					logDebug("deleteDictionaryWordsWhoseIDsDontExistInTempTable() - delete: " + word.toJsonString());
					
					UserProvider user = UserProvider.loadLocalUser(resolver);
					DeviceProvider device = DeviceProvider.getDevice(resolver);
					
					String url = HttpRequestHelper.getDictionaryEntryUrl(context, device, word.getDictionaryId());
					RESTServiceResponse response = HttpRequestHelper.delete(context, url, user).execute();
					
					// A 404 also removes the local row, since the entry is already gone on the
					// server. Any other failure keeps the row, so the next cleanup tries again.
					if (response.isOk() || response.isNotFound()) {
						resolver.delete(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI
								.buildUpon().appendPath(Long.toString(word.getId())).build(), 
								null, null);
					}
				}	
			} finally {
				cursor.close();
			}
		}
	}
	
	static final String TAG = "com.mirorix.vipre.backup.dictionary.BackupDictionaryTask";
}
