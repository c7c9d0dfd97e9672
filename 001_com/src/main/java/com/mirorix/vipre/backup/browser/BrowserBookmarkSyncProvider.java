/*
 * Serves a bookmark table as an Android content provider and mirrors changes to a remote service
 * through SyncTask requests. URIs under bookmark/local read and write only the local SQLite table.
 * The plain bookmark URIs also set the row's rest status to posting, putting or deleting and queue
 * a REST request. Each request is built by SyncHelper from the local user, the device and a sync
 * key, and a remote query also queues a read request. Only title and url go into request payloads,
 * and inserted or updated values are filtered through allColumns. The same class also works as a
 * row value object, built from cursors, JSON or ContentValues and read through chained accessors.
 */
package com.mirorix.vipre.backup.browser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.util.SyncHelper;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.StringArrayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BrowserBookmarkSyncProvider extends DbBase {
	// Column definitions
	static final ColumnNameType titleColumn = ColumnNameType.newColumn("title",
			2, null);
	static final ColumnNameType urlColumn = ColumnNameType.newColumn("url",
			2, null);
	// Present in a synced database but
	// not sent to remote server
	static final ColumnNameType bookmarkIdColumn = ColumnNameType.newColumn("bookmark_id",
			2, null);
	static final ColumnNameType digestColumn = ColumnNameType.newColumn("digest",
			2, null);
	static final ColumnNameType androidIdColumn = ColumnNameType.newColumn("android_id",
			2, null);
	/**
	 * This is the whitelist used by copyValuesOnly on every insert and update, so a key missing
	 * here is silently dropped. The id column is not listed.
	 */
	static final ColumnNameType[] allColumns = new ColumnNameType[] { titleColumn, urlColumn,
			bookmarkIdColumn, digestColumn, androidIdColumn, restStatusColumn };

	/**
	 * Title and url only: insert and syncUpdate copy just these keys into the JSON payload, so
	 * bookmark_id, digest, android_id and the rest status stay on the device.
	 */
	static final ColumnNameType[] summaryColumns = new ColumnNameType[] { titleColumn,
			urlColumn };

	// Uri definitions
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider/bookmark");

	/**
	 * Maps the provider's paths to the four codes below; getType, insert, query, update and delete
	 * each switch on the result and throw IllegalArgumentException for NO_MATCH or a code they do
	 * not handle.
	 */
	static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int URI_BROWSER_BOOKMARKS = 1;
	private static final int URI_BROWSER_BOOKMARK_ID = 2;
	private static final int URI_LOCAL_BROWSER_BOOKMARKS = 3;
	private static final int URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID = 4;
	/**
	 * Paths under bookmark/local read and write the table without any REST request, which is why
	 * the lookup made during an update goes through this URI.
	 */
	public static final Uri LOCAL_CONTENT_URI = Uri
			.parse("content://com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider/bookmark/local");

	static {
		// The # wildcard matches only a numeric segment, so bookmark/local is never read as a row
		// id, while bookmark/local/5 resolves to the local item code.
		URI_MATCHER.addURI(
				"com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider",
				"bookmark", URI_BROWSER_BOOKMARKS);
		URI_MATCHER
				.addURI(
						"com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider",
						"bookmark/local", URI_LOCAL_BROWSER_BOOKMARKS);
		URI_MATCHER
				.addURI(
						"com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider",
						"bookmark/#", URI_BROWSER_BOOKMARK_ID);
		URI_MATCHER
				.addURI(
						"com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider",
						"bookmark/local/#",
						URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID);
	}

	/**
	 * Filled in the static block near the end of the class, after allColumns exists; queryTable
	 * hands it to SQLiteQueryBuilder.
	 */
	private static final Map projectionMap;

	// Static class method to create a new
	// BrowserBookmarkSyncProvider from a browser bookmark cursor
	public static BrowserBookmarkSyncProvider fromCursor(Cursor cursor) {
		// The cursor must already sit on a row and expose title, url and _id columns; the numeric
		// _id is stored as the android_id string, so the new instance records which source row it
		// was copied from.
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		long androidId = cursor.getLong(cursor.getColumnIndex("_id"));
		return new BrowserBookmarkSyncProvider().setTitle(title).setUrl(url)
				.setAndroidId(Long.toString(androidId));
	}

	public static BrowserBookmarkSyncProvider wrapCursor(Cursor cursor) {
		return new BrowserBookmarkSyncProvider(cursor);
	}

	public static BrowserBookmarkSyncProvider fromJson(JSONObject json) {
		return new BrowserBookmarkSyncProvider(json);
	}

	public static BrowserBookmarkSyncProvider fromValues(ContentValues values) {
		return new BrowserBookmarkSyncProvider(values);
	}
	
	// Load by the row id column
	private static BrowserBookmarkSyncProvider loadByBookmarkId(
			ContentResolver resolver, Uri uri, String bookmarkId) {
		// Queries with the id column equal to bookmarkId and wraps only the first matching row;
		// with no cursor or no row an empty instance is returned, so callers can chain
		// getBookmarkId without a null check.
		BrowserBookmarkSyncProvider provider = null;
		String selection = idColumn.name + "=?";
		String[] selectionArgs = new String[] { bookmarkId };
		Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					provider = new BrowserBookmarkSyncProvider(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		
		if (null == provider) {
			provider = new BrowserBookmarkSyncProvider();
		}

		return provider;
	}

	// Load by the android id column
	public static BrowserBookmarkSyncProvider loadByAndroidId(
			ContentResolver resolver, Uri uri, String androidId) {
		// Same pattern as loadByBookmarkId, but it matches the android_id column, so a row made by
		// fromCursor can be found again by its source row's _id.
		BrowserBookmarkSyncProvider provider = null;
		String selection = androidIdColumn.name + "=?";
		String[] selectionArgs = new String[] { androidId };
		Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					provider = new BrowserBookmarkSyncProvider(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		
		if (null == provider) {
			provider = new BrowserBookmarkSyncProvider();
		}

		return provider;
	}

	public BrowserBookmarkSyncProvider() {
		super();
	}

	BrowserBookmarkSyncProvider(JSONObject json) {
		super(json);
	}

	private BrowserBookmarkSyncProvider(Cursor cursor) {
		super(cursor);
	}

	private BrowserBookmarkSyncProvider(ContentValues values) {
		super(values);
	}

	@Override
	public final String getTableName() {
		return "bookmark";
	}

	@Override
	protected final ColumnNameType[] getColumns() {
		return allColumns;
	}

	@Override
	public final String getType(Uri uri) {
		String mimeType;
		// Directory codes get vnd.android.cursor.dir types and item codes get item types, with a
		// .local suffix for the local paths; an unmatched URI throws.
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.web_bookmark";
			break;
		case URI_BROWSER_BOOKMARK_ID:
			mimeType = "vnd.android.item/vnd.ssd.vipre.web_bookmark";
			break;
		case URI_LOCAL_BROWSER_BOOKMARKS:
			mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.web_bookmark.local";
			break;
		case URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID:
			mimeType = "vnd.android.item/vnd.ssd.vipre.web_bookmark.local";
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		return mimeType;
	}

	// CREATE operation

	@Override
	public final Uri insert(Uri uri, ContentValues values) {

		Uri url;
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			// Insert acts as a create operation
			// send the request to the server
			values.put(restStatusColumn.name, "posting");

			// put the row to the device
			// store whatever is returned
			// or the error and throw as an exception
			Context context = getContext();
			// The posting status put above reaches the stored row because insertRow keeps
			// restStatusColumn through allColumns; observers are notified with the new row URI
			// before the request is built.
			url = insertRow(uri, values);
			context.getContentResolver().notifyChange(url, null);
			ContentResolver resolver = context.getContentResolver();
			UserProvider userProvider = UserProvider.loadLocalUser(resolver);
			DeviceProvider deviceProvider = DeviceProvider
					.getDevice(resolver);
			String deviceKey = SyncHelper.getDeviceKey(context, deviceProvider);
			ContentValues sparseValues = copyValuesOnly(values, summaryColumns);
			BrowserBookmarkSyncProvider bookmark = BrowserBookmarkSyncProvider
					.fromValues(sparseValues);

			RESTServiceRequest request = SyncHelper.createRequest(context, deviceKey,
					userProvider, bookmark.toJsonObject());
			// The new row's id is the last segment of the URI from insertRow: a row id of 7 gives
			// .../bookmark/7 and whereArgs {"7"}, handed to SyncTask with that row URI.
			String where = idColumn.name + "=?";
			String[] whereArgs = new String[] { url.getLastPathSegment() };
			new SyncTask(request, url, this, where, whereArgs).execute2();
			break;
		case URI_LOCAL_BROWSER_BOOKMARKS:
			// Local inserts store the row as given, with no status change, no request and no
			// change notification.
			url = insertRow(uri, values);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return url;
	}

	/**
	 * Writes only allColumns keys, so callers cannot set the id column; SQLiteDatabase.insert
	 * returns -1 on failure, and any id of 0 or below becomes a thrown SQLException, so null is
	 * never returned.
	 */
	private Uri insertRow(Uri uri, ContentValues values) {
		ContentValues filteredValues = copyValuesOnly(values, allColumns);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("bookmark", null, filteredValues);
		Uri rowUri = null;
		if (rowId > 0) {
			rowUri = ContentUris.withAppendedId(uri, rowId);
		} else {
			throw new SQLException("Failed to insert row into "
					+ "bookmark");
		}

		return rowUri;
	}

	// READ operation

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			// Both list paths order by the id column when no sort order is given; only the remote
			// list also queues a read sync.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = idColumn.name;
			}
			cursor = queryTable(projection, selection, selectionArgs, sortOrder);
			syncQueryResult(uri, cursor);
			break;
		case URI_BROWSER_BOOKMARK_ID:
			// Item paths replace any caller selection and arguments with an id match on the last
			// segment, so .../bookmark/12 selects the row whose id is 12.
			selection = idColumn.name + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			cursor = queryTable(projection, selection, selectionArgs, null);
			syncQueryResult(uri, cursor);
			break;
		case URI_LOCAL_BROWSER_BOOKMARKS:
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = idColumn.name;
			}
			cursor = queryTable(projection, selection, selectionArgs, sortOrder);
			break;
		case URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID:
			selection = idColumn.name + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			cursor = queryTable(projection, selection, selectionArgs, null);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return cursor;
	}

	/**
	 * Reads through SQLiteQueryBuilder using projectionMap, which holds the allColumns names plus
	 * the id column, each mapped to itself; no grouping or having clause is applied.
	 */
	private Cursor queryTable(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("bookmark");
		builder.setProjectionMap(projectionMap);

		return builder.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	private void syncQueryResult(Uri uri, Cursor cursor) {
		// Runs after the local query, so the caller gets the current table at once while a read
		// request is queued. The list URI syncs by the device key, and the item URI needs the
		// bookmark_id of its first row.
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider userProvider = UserProvider.loadLocalUser(resolver);
		DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);

		// Get the request based on the query uri
		RESTServiceRequest request;
		String syncKey;
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			syncKey = SyncHelper.getDeviceKey(context, deviceProvider);
			break;
		case URI_BROWSER_BOOKMARK_ID:
			// An empty cursor means there is no bookmark_id to build a key from, so no request is
			// sent.
			if (!cursor.moveToFirst()) {
				return;
			}
			syncKey = SyncHelper.getSyncKey(context, deviceProvider, cursor
					.getString(cursor.getColumnIndex("bookmark_id")));
			// Puts the cursor back before its first row, because reading bookmark_id moved it to
			// row 0 and the caller will start iterating from moveToNext.
			cursor.moveToPosition(-1);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		request = SyncHelper.readRequest(context, syncKey, userProvider);

		// Run the sync request
		SyncTask syncTask = new SyncTask(request, uri, this);
		syncTask.execute2();
	}

	// UPDATE operation

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		logDebug("com.mirorix.vipre.backup.browser.BrowserBookmarkSyncProvider",
				"update() - uri = " + uri.toString());
		int updateCount;
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			// Remote paths add the putting status to the caller's values and queue the update
			// request before the local write, so syncUpdate sees the same values that updateRows
			// then stores.
			values.put(restStatusColumn.name, "putting");
			syncUpdate(uri, selection, selectionArgs, values);
			updateCount = updateRows(uri, values, selection, selectionArgs);
			break;
		case URI_BROWSER_BOOKMARK_ID:
			values.put(restStatusColumn.name, "putting");
			// The item path ignores the caller's selection and matches only the id from the URI,
			// so the request and the local write both target that one row.
			selection = idColumn.name + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			syncUpdate(uri, selection, selectionArgs, values);
			updateCount = updateRows(uri, values, selection, selectionArgs);
			break;
		case URI_LOCAL_BROWSER_BOOKMARKS:
			// Local paths write directly, with no status change and no request.
			updateCount = updateRows(uri, values, selection, selectionArgs);
			break;
		case URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID:
			selection = idColumn.name + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			updateCount = updateRows(uri, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return updateCount;
	}

	private void syncUpdate(Uri uri, String selection,
			String[] selectionArgs, ContentValues values) {
		// The sync key comes from bookmark_id: for the list URI only the values supply it, while
		// for the item URI a missing value is read from the stored row. The payload holds only the
		// title and url from values, and SyncTask gets the same selection used for the local
		// write.
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider userProvider = UserProvider.loadLocalUser(resolver);
		DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);

		RESTServiceRequest request;
		String syncKey;
		String bookmarkId = values.getAsString(bookmarkIdColumn.name);
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARKS:
			syncKey = SyncHelper.getSyncKey(context, deviceProvider, bookmarkId);
			break;
		case URI_BROWSER_BOOKMARK_ID:
			if (bookmarkId == null) {
				// Reads through LOCAL_CONTENT_URI because a query on that path never calls
				// syncQueryResult, so this lookup does not queue a read request of its own.
				bookmarkId = loadByBookmarkId(resolver, LOCAL_CONTENT_URI,
						uri.getLastPathSegment()).getBookmarkId();
			}
			syncKey = SyncHelper.getSyncKey(context, deviceProvider, bookmarkId);
			
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		ContentValues sparseValues = copyValuesOnly(values, summaryColumns);
		BrowserBookmarkSyncProvider bookmark = BrowserBookmarkSyncProvider
				.fromValues(sparseValues);

		request = SyncHelper.updateRequest(context, syncKey, userProvider,
				bookmark.toJsonObject());
		SyncTask syncTask = new SyncTask(request, uri, this, selection,
				selectionArgs);
		syncTask.execute2();
	}

	private int updateRows(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Filtering keeps the status written by update but drops unknown keys; observers of the
		// given URI are notified even when no row changed.
		ContentValues filteredValues = copyValuesOnly(values, allColumns);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update("bookmark", filteredValues, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// DELETE operation

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount;
		switch (URI_MATCHER.match(uri)) {
		case URI_BROWSER_BOOKMARK_ID:
			// Step 1 - Mark as dirty
			ContentValues values = new ContentValues(1);
			values.put(restStatusColumn.name, "deleting");
			String itemId = uri.getLastPathSegment();
			selection = idColumn.name + "=?";
			selectionArgs = new String[] { itemId };
			// Marking first means the deleting status is already stored, and observers notified,
			// before the request is queued.
			updateRows(uri, values, selection, selectionArgs);

			// Step 2 - Perform delete request
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();
			UserProvider userProvider = UserProvider.loadLocalUser(resolver);
			DeviceProvider deviceProvider = DeviceProvider
					.getDevice(resolver);

			BrowserBookmarkSyncProvider local;
			String syncKey;
			RESTServiceRequest request;
			switch (URI_MATCHER.match(uri)) {
			case URI_BROWSER_BOOKMARK_ID:
				local = BrowserBookmarkSyncProvider.loadByBookmarkId(resolver,
						LOCAL_CONTENT_URI, itemId);
				syncKey = SyncHelper.getSyncKey(context, deviceProvider, local
						.getBookmarkId());
				request = SyncHelper.deleteRequest(context, syncKey,
						userProvider);
				break;
			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
			}

			// The request is queued with no selection, so SyncTask gets only the item URI to
			// identify the row.
			selection = null;
			selectionArgs = null;
			SyncTask syncTask = new SyncTask(request, uri, this, selection,
					selectionArgs);
			syncTask.execute2();
			deleteCount = 0;
			break;
		case URI_BROWSER_BOOKMARKS:
		// Both list paths delete straight from the table with the caller's selection and send no
		// request.
		case URI_LOCAL_BROWSER_BOOKMARKS:
			deleteCount = deleteRows(uri, selection, selectionArgs);
			break;
		case URI_LOCAL_BROWSER_BOOKMARK_ANDROID_ID:
			String entryId = uri.getLastPathSegment();
			// The id from the URI is ANDed with any caller selection: selection title=? with args
			// {"a"} on .../bookmark/local/5 becomes (title=?) AND the id match with args
			// {"a","5"}; with no selection, only the id match is used.
			if (TextUtils.isEmpty(selection)) {
				selection = idColumn.name + "=?";
				selectionArgs = new String[] { entryId };
			} else {
				selection = "(" + selection + ")" + " AND "
						+ idColumn.name + "=?";
				// The caller's arguments are copied into an array of selectCount entries, one more
				// than before, and its last slot takes the id; null arguments give a one-element
				// array holding only the id.
				int selectCount = (selectionArgs == null ? 0 : selectionArgs.length) + 1;
				String[] temp = selectionArgs == null ? new String[1]
						: StringArrayUtils.copyOfLength(selectionArgs, selectCount);
				temp[temp.length - 1] = entryId;
				selectionArgs = temp;
			}
			deleteCount = deleteRows(uri, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return deleteCount;
	}

	private int deleteRows(Uri uri, String selection, String[] selectionArgs) {
		// Returns the count from SQLiteDatabase.delete, where a null selection removes every row,
		// and notifies the given URI whatever the count.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete("bookmark", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// Build a map matching the full table
	static {
		// Static initialisers run in textual order, so allColumns is already set here; adding
		// idColumn lets queries select and sort by it.
		projectionMap = new HashMap();
		for (ColumnNameType column : allColumns) {
			projectionMap.put(column.name, column.name);
		}
		projectionMap.put(idColumn.name, idColumn.name);
	}

	// Accessors

	public final BrowserBookmarkSyncProvider setBookmarkId(String bookmarkId) {
		// Each setter returns this so calls can be chained, as fromCursor does with title, url and
		// android id.
		setValue(bookmarkIdColumn, bookmarkId);
		return this;
	}

	public final String getBookmarkId() {
		return getStringValue(bookmarkIdColumn);
	}

	public final BrowserBookmarkSyncProvider setUrl(String url) {
		setValue(urlColumn, url);
		return this;
	}

	public final String getUrl() {
		return getStringValue(urlColumn);
	}

	public final BrowserBookmarkSyncProvider setTitle(String title) {
		setValue(titleColumn, title);
		return this;
	}

	public final String getTitle() {
		return getStringValue(titleColumn);
	}

	public final BrowserBookmarkSyncProvider setAndroidId(String androidId) {
		setValue(androidIdColumn, androidId);
		return this;
	}

	public final String getAndroidId() {
		return getStringValue(androidIdColumn);
	}

	public final BrowserBookmarkSyncProvider setSyncStatus(String status) {
		// Writes the same status column that insert, update and delete set to posting, putting or
		// deleting.
		setValue(restStatusColumn, status);
		return this;
	}
}
