/*
 * Restores the device's user dictionary from a paged server backup. runTask first empties the
 * local sync table, then fetches pages by number until a response is not OK, has no "words" array,
 * or the task is canceled. Each page's words go through restoreWords and restoreWord, which write
 * a local row, find or add the word in the Android user dictionary, and link the two. An
 * unregister broadcast on start and a register broadcast on completion or cancel bracket the run.
 * The "restore_pending_dictionary" preference is cleared only after a full, uncanceled restore.
 */
package com.mirorix.vipre.backup.dictionary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.Task;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreDictionaryTask extends AbstractTask {

    public RestoreDictionaryTask(Context context) {
		super(context, RestoreDictionaryTask.class.getName());
	}

    /**
     * Sends the unregister action; notifyCanceled and notifyCompleted both send the matching
     * register action.
     */
    @Override
    protected final void notifyStarted() {
        super.notifyStarted();
        Intent i = new Intent("com.caldabex.vipre.action.dictionary.unregister");
        getContext().sendBroadcast(i);
    }

    /**
     * Sends the same register action as notifyCompleted, so a canceled run closes the same way as
     * a finished one.
     */
    @Override
    protected final void notifyCanceled() {
        super.notifyCanceled();

        Intent i = new Intent("com.caldabex.vipre.action.dictionary.register");
        getContext().sendBroadcast(i);
    }

    @Override
    protected final void notifyCompleted() {
        super.notifyCompleted();
        Intent i = new Intent("com.caldabex.vipre.action.dictionary.register");
        getContext().sendBroadcast(i);
    }

	@Override
	public final Task runTask() {
		logDebug("runTask() - enter");

		final Context context = getContext();
		final ContentResolver cr = context.getContentResolver();
		final UserProvider userProvider = UserProvider.loadLocalUser(cr);
		final DeviceProvider deviceProvider = DeviceProvider.getDevice(cr);
        // totalWords counts words read and restoredWords counts words restored, across all pages,
        // so the finally block can tell a partial restore from a full one; for example 3 pages of
        // 50 words with one failed word give 150 against 149, and the pending flag stays set.
        int totalWords = 0;
        int restoredWords = 0;
        boolean backupRead = false;

        // Restoring the whole user dictionary means that we do this:
        // 1. delete everything from our table
        // 2. read the server backup one page at a time
        // 3. for each word:
        // 4.    insert it into our table
        // 5.    insert it into the user dictionary (if it isn't there)
        // 6.    update it in our table (link between the two tables)
        this.resetDictionarySyncProvider(cr);

		try {
			int page = 1;
			// Page numbers start at 1, and the first request runs before the loop so the loop
			// condition always reflects the latest response.
			RESTServiceResponse response = this.readBackup(userProvider, readDeviceBackup(context, deviceProvider, page)).execute();
			boolean success = response.isOk();
            while (success) {
                JSONObject obj = response.getJson();
                if (!obj.has("words")) {
                    break;
                }
                JSONArray jsonArray = obj.getJSONArray("words");
                // Words are counted before they are restored, so words that restoreWords skips
                // after a JSONException or a cancel show up as a shortfall.
                totalWords += jsonArray.length();
                restoredWords += restoreWords(cr, jsonArray);
                // Cancellation is checked once per page here and once per word inside
                // restoreWords.
                if (isCanceled()) {
                    success = false;
                } else {
                    page++;
                    response = this.readBackup(userProvider, readDeviceBackup(context, deviceProvider, page)).execute();
                    success = response.isOk();
                }
            }
            // The server answers 404 past the last page, so an empty backup has been read too.
            backupRead = response.isOk() || response.isNotFound();
		} catch (JSONException e) {
			// A malformed page ends the run here with backupRead still false, so the pending flag
			// stays set.
			logError("runTask() - exception: ", e);
		} finally {
            // the pending flag is cleared only when the backup was read, the run was not canceled and
            // every word that was read has been restored
            if(backupRead && !isCanceled() && restoredWords == totalWords) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // commit() writes the flag synchronously before runTask returns.
                prefs.edit().putBoolean("restore_pending_dictionary", false).commit();
            }
		}

		logDebug("runTask() - exit");

		return this;
	}

    /**
     * Returns how many items restoreWord reported as restored. A JSONException on any item stops
     * the rest of the page, and a cancel stops it between items, so the result can be lower than
     * len.
     */
    private int restoreWords(final ContentResolver cr, final JSONArray jsonArray) {
        logDebug("restoreWords() - enter");
        int count = 0;
        final int len = jsonArray.length();
        try {
            for (int i = 0; i < len && !isCanceled(); i++) {
                final JSONObject obj = jsonArray.getJSONObject(i);
                logDebug("restoreWords() - item " + i + " detail: " + obj.toString());
                DictionaryWordsSyncProvider item = DictionaryWordsSyncProvider.fromJson(obj);
                if(!this.restoreWord(cr, item)) {
                    logDebug("restoreWords() - failed restore of word: " + item.toJsonString());
                } else {
                    count++;
                    logDebug("restoreWords() - successful restore of word: " + item.toJsonString());
                }
            }
        } catch (JSONException e) {
            logDebug(e.getMessage());
        }
        logDebug("restoreWords() - exit");
        return count;
    }

    /**
     * Writes the local row with the success status, then looks the word up in the user dictionary
     * by exact text. Returns false only when the query cursor is null; otherwise it returns true,
     * even when the dictionary insert returns null and no link is written.
     */
    private boolean restoreWord(final ContentResolver cr, final DictionaryWordsSyncProvider item) {
        logDebug("restoreWord() - enter");
        boolean ret = false;

        final int action = 200; // success
        final Uri contentUri = UserDictionary.Words.CONTENT_URI;
        final ContentValues localValues = item.getValues();
        // The status code is stored as a string, so the local row holds "200".
        localValues.put(DbBase.restStatusColumn.name, Integer.toString(action));

        // Insert the word into the local table.
        final Uri createUri = cr.insert(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, localValues);

        logDebug("restoreWord() - inserted word to: " + createUri.toString());

        // The word is passed as a bound argument, so quotes or other SQL characters in it are
        // matched literally.
        final Cursor cursor = cr.query(
                contentUri,
                null,
                UserDictionary.Words.WORD + "=?",
                new String[]{item.getWord()}, null);
        if(cursor == null) {
            logDebug("restoreWord() - null cursor, wtf?");
        } else {
            try {
                if(cursor.getCount() > 0) {
                    // If it is already in the word list, update my table with the locale and status.
                    cursor.moveToFirst();
                    // If several user dictionary rows share the word, only the first one is copied
                    // into the local row.
                    final ContentValues updateValues = DictionaryWordsSyncProvider.loadFromCursor(cursor).getValues();
                    cr.update(createUri, updateValues, null, null);
                } else {
                    // If it isn't, insert it and update my table.
                    final ContentValues insertValues = new ContentValues(1);
                    insertValues.put(UserDictionary.Words.WORD, item.getWord());
                    final Uri insertUri = cr.insert(contentUri, insertValues);
                    // Link the local row to the new user dictionary entry.
                    if(insertUri != null) {
                        // The last path segment of the URI returned by insert is the new row id,
                        // and it is kept in android_id as the link between the two tables.
                        localValues.put("android_id", insertUri.getLastPathSegment());
                        cr.update(createUri, localValues, null, null);
                    }
                }
                ret = true;
            } finally {
                // The cursor is closed in finally, so it is released even if an update throws.
                cursor.close();
            }
        }
        logDebug("restoreWord() - exit");
        return ret;
    }

    private void resetDictionarySyncProvider(ContentResolver cr) {
        // delete all records in the table
        logDebug("resetDictionarySyncProvider() - resetting table");
        // Null selection and arguments delete every row, so each restore starts from an empty
        // local table.
        cr.delete(DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, null, null);
    }

    private RESTServiceRequest readBackup(final UserProvider userProvider, final String url) {
        return HttpRequestHelper.get(getContext(), url, userProvider);
    }

    /**
     * Builds the URL of one backup page for this device; readBackup only wraps it in a GET
     * request, and runTask executes that request.
     */
    private String readDeviceBackup(final Context context, final DeviceProvider deviceProvider, final int page) {
        return HttpRequestHelper.getDictionaryPageUrl(context, deviceProvider, page);
    }
}
