/*
 * Serves a local SQLite table of dictionary words through provider-style query, insert, update,
 * delete and getType methods. An instance also holds the values of one word row, built from a
 * cursor, JSON or ContentValues. Paths under dictionary/local touch only the table. Paths without
 * local also mirror the change to the server: insert marks the row "posting" and POSTs the word,
 * update marks it "putting" and PUTs it, an item delete marks it "deleting" and sends DELETE, and
 * a query sends a GET. Each request runs in a DictionaryWordSyncTask, which writes the HTTP status
 * and the reply's fields back, or removes the row after a confirmed delete.
 */
package com.mirorix.vipre.backup.dictionary;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.StringArrayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DictionaryWordsSyncProvider extends DbBase {

	private static final String TAG = "com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider";

	/**
	 * Three text columns of the dictionary table. android_id holds the system user-dictionary row
	 * id as a string, and dictionary_id is the id passed into server entry URLs.
	 */
	static final ColumnNameType WORD_COLUMN = ColumnNameType.textColumn("word");
	static final ColumnNameType DICTIONARY_ID_COLUMN = ColumnNameType.textColumn("dictionary_id");
	static final ColumnNameType ANDROID_ID_COLUMN = ColumnNameType.textColumn("android_id");
	
	/**
	 * Every column written to the table; values are filtered to these before insert and update.
	 * restStatusColumn carries the sync state text ("posting", "putting", "deleting") or an HTTP
	 * status code as a string.
	 */
	static final ColumnNameType[] COLUMNS = {
		WORD_COLUMN,
		DICTIONARY_ID_COLUMN,
		ANDROID_ID_COLUMN,
		restStatusColumn
	};
	
	/**
	 * Only the word goes into POST and PUT bodies; the ids and the status stay local.
	 */
	static final ColumnNameType[] PUT_COLUMNS = {
		WORD_COLUMN
	};
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider/dictionary");
	
	public static final Uri LOCAL_CONTENT_URI = Uri.parse("content://com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider/dictionary/local");
	
	/**
	 * Match codes are 1 for dictionary, 2 for dictionary/#, 3 for dictionary/local and 4 for
	 * dictionary/local/#. Because # matches only digits, dictionary/local gives 3 rather than 2,
	 * dictionary/12 gives 2, and dictionary/abc gives NO_MATCH, which each provider method rejects
	 * with IllegalArgumentException.
	 */
	static final UriMatcher URI_MATCHER;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider", "dictionary", 1);
		URI_MATCHER.addURI("com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider", "dictionary/local", 3);
		URI_MATCHER.addURI("com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider", "dictionary/#", 2);
		URI_MATCHER.addURI("com.mirorix.vipre.backup.dictionary.DictionaryWordsSyncProvider", "dictionary/local/#", 4);
	}
	
	private static final Map COLUMN_MAP;
	
	static {
		COLUMN_MAP = new HashMap();
		
		for (ColumnNameType type : COLUMNS) {
			COLUMN_MAP.put(type.name, type.name);	
		}
		
		COLUMN_MAP.put(idColumn.name, idColumn.name);
	}
	
	/**
	 * Reads a row of the system UserDictionary.Words cursor, not of this table. The word is copied
	 * and the system _ID becomes android_id as a decimal string, e.g. _ID 42 gives "42";
	 * dictionary_id and status stay unset.
	 */
	public static DictionaryWordsSyncProvider loadFromCursor(Cursor cursor) {
		String word = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
		long id = cursor.getLong(cursor.getColumnIndex(UserDictionary.Words._ID));
		
		DictionaryWordsSyncProvider dictionaryWord = new DictionaryWordsSyncProvider();
		
		dictionaryWord.setWord(word);
		dictionaryWord.setAndroidId(Long.toString(id));
		
		return dictionaryWord;
	}
	
	public static DictionaryWordsSyncProvider fromCursor(Cursor cursor) {
		return new DictionaryWordsSyncProvider(cursor);
	}
	
	public static DictionaryWordsSyncProvider fromJson(JSONObject json) {
		return new DictionaryWordsSyncProvider(json);
	}
	
	/**
	 * Queries uri for the row whose id column equals id and builds the result from the first
	 * match. When nothing matches or the cursor is null it returns an empty instance, never null,
	 * so callers test fields such as getWord() for emptiness.
	 */
	public static DictionaryWordsSyncProvider findById(ContentResolver resolver, Uri uri, String id) {
		
		DictionaryWordsSyncProvider result = null;
		
		Cursor cursor = resolver.query(uri, null, idColumn.name + "=?", new String[] {id}, null);
		
    	if (cursor != null) {
    		try {
	    		if (cursor.moveToFirst()) 
	    			result = new DictionaryWordsSyncProvider(cursor);
    		} finally {
	    		cursor.close();
	    	}
    	}

    	return result == null ? new DictionaryWordsSyncProvider() : result;
	}
	
	/**
	 * Same lookup as findById but keyed on android_id, which lets the backup find the local row
	 * for a system dictionary word.
	 */
	public static DictionaryWordsSyncProvider findByAndroidId(ContentResolver resolver, Uri uri, String id) {
		
		DictionaryWordsSyncProvider result = null;
		
		Cursor cursor = resolver.query(uri, null, 
				ANDROID_ID_COLUMN.name + "=?",
				new String[] {id}, null);
		
    	if (cursor != null) {
    		try {
	    		if (cursor.moveToFirst()) 
	    			result = new DictionaryWordsSyncProvider(cursor);
    		} finally {
	    		cursor.close();
	    	}
    	}

    	return result == null ? new DictionaryWordsSyncProvider() : result;
	}
	
	public DictionaryWordsSyncProvider() {
	}
	
	DictionaryWordsSyncProvider(JSONObject json) {
		super(json);
	}

	private DictionaryWordsSyncProvider(Cursor cursor) {
		super(cursor);
	}

	private DictionaryWordsSyncProvider(ContentValues values) {
		super(values);
	}
	
	@Override
	public String getTableName() {
		return "dictionary";
	}
	
	@Override
	protected ColumnNameType[] getColumns() {
		return COLUMNS;
	}
	
	@Override
	public String getType(Uri uri) {
		String result = null;
		
		switch (URI_MATCHER.match(uri)) {
		case 1: result = "vnd.android.cursor.dir/vnd.ssd.vipre.dictionary_words";
			break;
		case 2: result = "vnd.android.item/vnd.ssd.vipre.dictionary_words";
			break;
		case 3: result = "vnd.android.cursor.dir/vnd.ssd.vipre.dictionary_words.local";
			break;
		case 4: result = "vnd.android.item/vnd.ssd.vipre.dictionary_words.local";
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return result;
	}
	
	/**
	 * Only the two collection URIs are accepted; item URIs fall to the default and throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		
		switch (URI_MATCHER.match(uri)) {
			case 1: {
				// Adds the status to the caller's ContentValues. The row is inserted and observers
				// are notified before the POST is built, so the new row id is known and the word
				// shows as pending until the task records the reply.
				values.put(restStatusColumn.name, "posting");
				Uri newUri = insertRow(uri, values);
				getContext().getContentResolver().notifyChange(newUri, null);
				syncInsert(newUri, values);
				result = newUri;
			}
			break;
			case 3: {
				// Local inserts skip the server and notify no observers.
				result = insertRow(uri, values);
			}
			break;
			default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return result;
	}
	
	private Uri insertRow(Uri uri, ContentValues values) {
		
		/* Remove columns that have no corresponding table column */
		ContentValues safeValues = DbBase.copyValuesOnly(values, COLUMNS);
		
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();

		long id = dbase.insert(getTableName(), null, safeValues);
		
		// SQLiteDatabase.insert returns -1 on failure. The returned URI is the given one with the
		// id appended, e.g. dictionary with id 9 gives dictionary/9.
		if (id <= 0) {
			throw new SQLException("Failed to insert row into " + getTableName());
		}
		
		return ContentUris.withAppendedId(uri, id);		
	}
	
	/**
	 * Posts only the word to the device dictionary URL. The task then updates the row named by the
	 * new URI's last segment with the reply's status and fields, which is how a dictionary_id in
	 * the reply reaches the row.
	 */
	private void syncInsert(Uri uri, ContentValues values) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();

		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		
		String url = HttpRequestHelper.getDeviceDictionaryUrl(context, device);
		
		ContentValues safeValues = DbBase.copyValuesOnly(values, PUT_COLUMNS);
		
		DictionaryWordsSyncProvider dictionaryWord = new DictionaryWordsSyncProvider(safeValues);
		
    	RESTServiceRequest request = HttpRequestHelper.postJson(
    			context,
    			url,
    			user,
    			dictionaryWord.valuesToJson(false));
    	
		String selection = idColumn.name + "=?";
		String[] selectionArgs = {uri.getLastPathSegment()};

		new DictionaryWordSyncTask(request, uri, this, selection, selectionArgs).execute2();
	}
	
	/**
	 * Item paths ignore the caller's selection and sort order and select by the id in the path.
	 * Collection paths sort by the id column when no order is given. Only the non-local paths
	 * request a sync.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		
		switch (URI_MATCHER.match(uri)) {
			case 1: {
				result = queryTable(projection, selection, selectionArgs,
						TextUtils.isEmpty(sortOrder) ? 
								idColumn.name : 
								sortOrder);
				
				requestSync(uri, result);
			}				
			break;
			case 2: {
				result = queryTable(projection, 
						idColumn.name + "=?", new String[] {uri.getLastPathSegment()}, 
						null);
				
				requestSync(uri, result);
			}	
			break;
			case 3: {
				result = queryTable(projection, selection, selectionArgs,
						TextUtils.isEmpty(sortOrder) ? 
								idColumn.name : 
								sortOrder);	
			}				
			break;
			case 4: {			
				result = queryTable(projection, 
						idColumn.name + "=?", new String[] {uri.getLastPathSegment()}, 
						null);
			}	
			break;
			default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return result;
	}
	
	private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		logDebug(TAG, String.format("DB TABLE: %s; THREAD ID: %d", getTableName(), Thread.currentThread().getId()));
		
		SQLiteDatabase dbase = dbHelper.getReadableDatabase();
		return dbase.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);	
	}
	
	private void requestSync(Uri uri, Cursor cursor) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();

		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		
		String url;
		
		switch (URI_MATCHER.match(uri)) {
		case 1: url = HttpRequestHelper.getDeviceDictionaryUrl(context, device);
			break;
		case 2: {
			// An empty result means there is no row to refresh, so no request is sent. The
			// projection must include dictionary_id for the lookup below.
			if (!cursor.moveToFirst()) {
				return;
			}
			String dictionaryId = cursor.getString(cursor.getColumnIndex(DICTIONARY_ID_COLUMN.name));
			// Rewinds to before the first row so the caller's first moveToNext still lands on row
			// 0.
			cursor.moveToPosition(-1);
			url = HttpRequestHelper.getDictionaryEntryUrl(context, device, dictionaryId);
		}
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
    	RESTServiceRequest request = HttpRequestHelper.get(
    			context,
    			url,
    			user);
    	
		new DictionaryWordSyncTask(request, uri, this).execute2();
	}
	
	/**
	 * Non-local paths mark the row "putting" and start the PUT before the local update, so the
	 * returned count is the local one; code 2 replaces the caller's selection with the path id.
	 * Local paths update only the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		logDebug(TAG, "update() - uri = " + uri.toString());
		
		int result = -1;
		
		switch (URI_MATCHER.match(uri)) {
		case 1: {
			values.put(restStatusColumn.name, "putting");
			requestUpdate(uri, selection, selectionArgs, values);
			result = updateRows(uri, values, selection, selectionArgs);
		}
			break;
		case 2: {
			values.put(restStatusColumn.name, "putting");
			String localSelection = idColumn.name + "=?";
			String[] localSelectionArgs = {uri.getLastPathSegment()};
			requestUpdate(uri, localSelection, localSelectionArgs, values);
			result = updateRows(uri, values, localSelection, localSelectionArgs);
		}
			break;
		case 3: {
			result = updateRows(uri, values, selection, selectionArgs);
		}
			break;
		case 4: {			
			result = updateRows(uri, values, 
					idColumn.name + "=?", new String[] {uri.getLastPathSegment()});
		}
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return result;
	}
	
	private void requestUpdate(Uri uri, String selection, String[] selectionArgs, ContentValues values) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		
		// The entry URL uses the dictionary_id in values, not the stored row's, so callers of the
		// non-local update paths must supply that column.
		String dictionaryId = values.getAsString(DictionaryWordsSyncProvider.DICTIONARY_ID_COLUMN.name);
		
		String url = null;
		
		switch (URI_MATCHER.match(uri)) {
		
		case 1: {
			url = HttpRequestHelper.getDictionaryEntryUrl(context, device, dictionaryId);
		}
			break;
		
		case 2: {
			url = HttpRequestHelper.getDictionaryEntryUrl(context, device, dictionaryId);
		}
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		ContentValues safeValues = DbBase.copyValuesOnly(values, PUT_COLUMNS);
		
		DictionaryWordsSyncProvider setting = new DictionaryWordsSyncProvider(safeValues);
		
    	RESTServiceRequest request = HttpRequestHelper.putJson(
    			context,
    			url,
    			user,
    			setting.valuesToJson(false));
    	new DictionaryWordSyncTask(request, uri, this, selection, selectionArgs).execute2();
	}
	
	/**
	 * Reachable from DictionaryWordSyncTask, which writes replies back through it. Values are
	 * filtered to COLUMNS before the update, and observers of uri are notified after it.
	 */
	protected int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = updateTable(values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return result;
	}
	
	private int updateTable(ContentValues values, String selection, String[] selectionArgs) {
		
		/* Remove columns that have no corresponding table column */
		ContentValues safeValues = DbBase.copyValuesOnly(values, COLUMNS);
		
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();
		
		return dbase.update(getTableName(), safeValues, selection, selectionArgs);	
	}
	
	/**
	 * The collection path dictionary deletes local rows directly with no server request, just as
	 * dictionary/local does.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = -1;
		
		switch (URI_MATCHER.match(uri)) {
		
		case 1: {
			result = deleteRows(uri, selection, selectionArgs);
		}
			break;
		case 2: {
			// Any reply other than OK or 404 makes the task overwrite "deleting" with the status
			// code and leave the row in place.
			ContentValues values = new ContentValues(1);
			values.put(restStatusColumn.name, "deleting");
			String id = uri.getLastPathSegment();
			updateRows(uri, values, idColumn.name + "=?", new String[] {id});
			requestDelete(uri, null, null, id);
			// the row is only removed locally once the server confirms the delete
			result = 0;
		}
			break;
		case 3: {
			result = deleteRows(uri, selection, selectionArgs);
		}
			break;
		case 4: {
			String id = uri.getLastPathSegment();
			String where = null;
			String[] args = null;
			
			// Example: selection "word=?" with args ["foo"] on dictionary/local/7 becomes
			// "(word=?) AND" plus the id test, with args ["foo", "7"]. With no selection only the
			// id test is used, and a selection with null args gets just ["7"].
			if (TextUtils.isEmpty(selection)) {					
				where = idColumn.name + "=?";
				args = new String[] {id};
			} else {
				where = "(" + selection + ") AND " + idColumn.name + "=?";
				args = selectionArgs == null ? new String[1]
						: StringArrayUtils.copyOfLength(selectionArgs, selectionArgs.length + 1);
				args[args.length-1] = id;
			}
			result = deleteRows(uri, where, args);
		}
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return result;
	}
	
	/**
	 * Looks up the stored row through LOCAL_CONTENT_URI to get the dictionary_id for the entry
	 * URL; that path matches code 3, so the lookup sends no GET. The null selection goes unused by
	 * the task, because the item path already names the row.
	 */
	private void requestDelete(Uri uri, String selection, String[] selectionArgs, String id) {
		Context context = getContext();

		ContentResolver resolver = context.getContentResolver();
		
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		DictionaryWordsSyncProvider setting = findById(resolver, 
				DictionaryWordsSyncProvider.LOCAL_CONTENT_URI, id);
		
		switch (URI_MATCHER.match(uri)) {
		
		case 2: {
			String url = HttpRequestHelper.getDictionaryEntryUrl(context, device, setting.getDictionaryId());
			RESTServiceRequest request = HttpRequestHelper.delete(
					context,
					url,
					user);
			
			new DictionaryWordSyncTask(request, uri, this, selection, selectionArgs).execute2();
		}
			break;
		default: throw new IllegalArgumentException(unknownUriMessage(uri));
		}
	}
	
	/**
	 * Reachable from DictionaryWordSyncTask. A null selection deletes every row, as
	 * SQLiteDatabase.delete does.
	 */
	int deleteRows(Uri uri, String selection, String[] selectionArgs) {
		int result = deleteTable(selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return result;
	}
	
	private int deleteTable(String selection, String[] selectionArgs) {
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();
		return dbase.delete(getTableName(), selection, selectionArgs);	
	}
	
	/**
	 * The setters return this so calls can be chained.
	 */
	public DictionaryWordsSyncProvider setDictionaryId(String dictionaryId) {
		setColumnText(DICTIONARY_ID_COLUMN, dictionaryId);
		return this;
	}
	
	public String getDictionaryId() {
		return getStringValue(DICTIONARY_ID_COLUMN);
	}
	
	public DictionaryWordsSyncProvider setWord(String word) {
		setColumnText(WORD_COLUMN, word);
		return this;
	}
	
	public String getWord() {
		return getStringValue(WORD_COLUMN);
	}

	public DictionaryWordsSyncProvider setAndroidId(String androidId) {
		setColumnText(ANDROID_ID_COLUMN, androidId);
		return this;
	}
	
	public String getAndroidId() {
		return getStringValue(ANDROID_ID_COLUMN);
	}
	
	/**
	 * Writes the REST status column, e.g. an HTTP code as a string.
	 */
	public DictionaryWordsSyncProvider setSyncState(String state) {
		setColumnText(restStatusColumn, state);
		return this;
	}		
}
