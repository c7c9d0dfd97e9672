/*
 * Local SQLite table of backed-up media files, exposed as a ContentProvider. Each row mirrors a
 * file on a server. URIs under "media/local" only read or write the table. The other URIs also
 * send a REST request (GET, POST, PUT or DELETE) through HttpRequestHelper and hand it to a
 * MediaUpdateTask along with the row URI and this provider. Rows are first marked in the status
 * column ("posting", "putting", "deleting"), so the table shows requests still in flight.
 * Instances also serve as plain row records, built from a cursor, JSON or ContentValues and read
 * through the typed getters and setters.
 */
package com.mirorix.vipre.backup.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.StringArrayUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MediaSyncProvider extends DbBase {

    /**
     * Column definitions for the media table; the id, error, details and status columns come from
     * DbBase.
     */
    static final ColumnNameType mediaIdColumn = ColumnNameType.textColumn("media_id"),
        filePathColumn = ColumnNameType.textColumn("file_path"),
        fileSizeColumn = ColumnNameType.integerColumnWithDefault("file_size", 0),
        digestColumn   = ColumnNameType.textColumn("digest"),
        thumbnailColumn = ColumnNameType.textColumn("thumbnail"),
        mimeTypeColumn = ColumnNameType.textColumn("mime_type"),
        urlColumn = ColumnNameType.textColumn("url");

    /**
     * Columns this provider stores and filters incoming values against; thumbnailColumn and
     * urlColumn are not in this list.
     */
    static final ColumnNameType[] allColumns = new ColumnNameType[] {
            mediaIdColumn, filePathColumn, fileSizeColumn, digestColumn, mimeTypeColumn, errorColumn, detailsColumn, restStatusColumn
    };
    /**
     * Subset of columns copied into the JSON body of POST and PUT requests; the media id and the
     * status columns are left out.
     */
    static final ColumnNameType[] syncColumns = new ColumnNameType[] {
            filePathColumn, fileSizeColumn, digestColumn, mimeTypeColumn
    };
    
    /**
     * Each public URI pairs with a match code below; a "/local" twin of a URI reaches the same
     * table without starting a network task.
     */
    public static final Uri contentUri        = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media"),
                            localContentUri   = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media/local"),
                            mediaContentUri   = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media/media"),
                            localMediaContentUri   = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media/local/media"),
                            moviesContentUri  = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media/movies"),
                            localMoviesContentUri  = Uri.parse("content://com.mirorix.vipre.backup.media.MediaSyncProvider/media/local/movies"); 

    /**
     * Codes 1–12 select the operation in every switch below; the inline comments name each code.
     */
    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media", 1 /*ALL_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local", 3 /*ALL_LOCAL_MEDIA*/);
        // "#" matches only digits, so ".../media/media" gets code 5 rather than 2, and
        // ".../media/local/42" gets code 4.
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/#", 2 /*ONE_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local/#", 4 /*ONE_LOCAL_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/media", 5 /*ALL_PHOTO_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/media/#", 6 /*ONE_PHOTO_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local/media", 7 /*ALL_LOCAL_PHOTO_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local/media/#", 8 /*ONE_LOCAL_PHOTO_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/movies", 9 /*ALL_MOVIE_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/movies/#", 10 /*ONE_MOVIE_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local/movies", 11 /*ALL_LOCAL_MOVIE_MEDIA*/);
        uriMatcher.addURI("com.mirorix.vipre.backup.media.MediaSyncProvider", "media/local/movies/#", 12 /*ONE_LOCAL_MOVIE_MEDIA*/);
    }
    
    /**
     * Maps each column name to itself, including the id column.
     */
    private static final Map columnMap;
    static {
        columnMap = new HashMap();
        for (ColumnNameType column : allColumns)
            columnMap.put(column.name, column.name);
        columnMap.put(idColumn.name, idColumn.name);
    }

    /**
     * Public no-arg constructor, needed when Android instantiates the provider; the finders below
     * also use it for an empty record.
     */
    public MediaSyncProvider() {
    }
    
    /**
     * JSON, cursor and ContentValues constructors hand the source straight to DbBase to fill the
     * column values.
     */
    MediaSyncProvider(JSONObject json) {
        super(json);
    }
    
    private MediaSyncProvider(Cursor c) {
        super(c);
    }
    
    private MediaSyncProvider(ContentValues values) {
        super(values);
    }
    
    /**
     * Builds a record from a MediaStore cursor row rather than from this table; the cursor must
     * already be positioned on a row.
     */
    public static MediaSyncProvider loadFromCursor(Cursor cursor) {
    	String[] columns = { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE };

    	// getColumnIndex returns -1 when the cursor lacks a column, so the caller's projection
    	// must include DATA, SIZE and MIME_TYPE.
    	int dataColumnIndex = cursor.getColumnIndex(columns[0]);
        int fileSizeColumnIndex = cursor.getColumnIndex(columns[1]);
        int mimeTypeColumnIndex = cursor.getColumnIndex(columns[2]);

        MediaSyncProvider msp = new MediaSyncProvider();
    	msp.setFilePath(cursor.getString(dataColumnIndex));
    	msp.setFileSize(cursor.getInt(fileSizeColumnIndex));
    	msp.setMimeType(cursor.getString(mimeTypeColumnIndex));
    	// Hashes the whole file at the stored path with SHA-256; the digest later keys the POST
    	// result back to its row.
    	msp.setDigest(FileUtil.generateSHA256StringFromFile(new File(msp.getFilePath())));
    	return msp;
    }
    
    /**
     * Reads the current row of a cursor over this table, unlike loadFromCursor, which reads
     * MediaStore columns.
     */
    public static MediaSyncProvider fromCursor(Cursor c) {
        return new MediaSyncProvider(c);
    }

    public static MediaSyncProvider fromJson(JSONObject json) {
        return new MediaSyncProvider(json);
    }
    
    /**
     * DbBase uses the table name and column list to build and access the table.
     */
    @Override
    public String getTableName() {
        return "media";
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return allColumns;
    }
    
    /**
     * Photo and movie URIs report the same MIME types as the generic media URIs; only the
     * local/remote split and dir/item split change the result.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1: /*ALL_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media";
        case 2: /*ONE_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media";
        case 3: /*ALL_LOCAL_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media.local";
        case 4: /*ONE_LOCAL_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media.local";
        case 5: /*ALL_PHOTO_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media";
        case 6: /*ONE_PHOTO_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media";
        case 7: /*ALL_LOCAL_PHOTO_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media.local";
        case 8: /*ONE_LOCAL_PHOTO_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media.local";
        case 9: /*ALL_MOVIE_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media";
        case 10: /*ONE_MOVIE_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media";
        case 11: /*ALL_LOCAL_MOVIE_MEDIA*/
            return "vnd.android.cursor.dir/vnd.ssd.vipre.media.local";
        case 12: /*ONE_LOCAL_MOVIE_MEDIA*/
            return "vnd.android.item/vnd.ssd.vipre.media.local";
        default:
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }
    }

    /**
     * Only the collection URIs (codes 1, 3, 5, 7, 9, 11) accept inserts; item URIs throw
     * IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        Uri mediaUrl;
        ContentValues localValues = copyValuesOnly(initialValues, allColumns);
        switch (uriMatcher.match(url)) {
        case 1:
        case 5:
        case 9:
            //remote media
            localValues.put(restStatusColumn.name, "posting");
            Context context = getContext();
            // The row is inserted before the POST starts, because the task needs the row URI that
            // carries the new id; observers are notified before any network result arrives.
            mediaUrl = insertRow(url, localValues);
            context.getContentResolver().notifyChange(mediaUrl, null);
            startPostTask(mediaUrl, localValues);
            break;
        // Local inserts write the row only and send no change notification.
        case 3: /*ALL_LOCAL_MEDIA*/
        case 7: /*ALL_LOCAL_PHOTO_MEDIA*/
        case 11: /*ALL_LOCAL_MOVIE_MEDIA*/
            //local media
            mediaUrl = insertRow(url, localValues);
            break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(url));
        }
        return mediaUrl;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an SQLException;
     * on success the id is appended to the collection URI, e.g. ".../media/media" + 17 gives
     * ".../media/media/17".
     */
    private Uri insertRow(Uri url, ContentValues localValues) {
        long rowId = dbHelper.getWritableDatabase().insert(
                getTableName(), null /*nullColumnHack*/, localValues);

        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + getTableName());
        }
        return ContentUris.withAppendedId(url, rowId);
    }

    /**
     * Sends the new row to the server; the request result is matched back to local rows by digest
     * rather than by row id.
     */
    private void startPostTask(Uri mediaUrl, ContentValues localValues) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        UserProvider userProvider = UserProvider.loadLocalUser(resolver);
        DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);
        // The match runs on the URI with the appended id, so ".../media/media/17" gives code 6 and
        // the pictures URL, while ".../media/17" (code 2) and ".../media/movies/17" (code 10) use
        // the movies URL.
        String url = ((uriMatcher.match(mediaUrl) == 5 || uriMatcher.match(mediaUrl) == 6) ? HttpRequestHelper.getDevicePicturesUrl(context, deviceProvider)
                      : HttpRequestHelper.getDeviceMoviesUrl(context, deviceProvider));
        // The POST body carries only the syncColumns values, built into JSON through a throwaway
        // record.
        ContentValues remoteValues = copyValuesOnly(localValues, MediaSyncProvider.syncColumns);
        JSONObject pictureObject = new MediaSyncProvider(remoteValues).toJsonObject();
        // Digest taken from the values being inserted; when the caller supplied none, the where
        // argument is null.
        String digest = localValues.getAsString(MediaSyncProvider.digestColumn.name);
        
        RESTServiceRequest req = HttpRequestHelper.postJson(context, url, userProvider, pictureObject);
        String[] whereArgs = { digest };
        new MediaUpdateTask(req, mediaUrl, this, MediaSyncProvider.digestColumn.name + "=?", whereArgs).execute2();
    }
    
    /**
     * Always answers from the local table; for remote photo URIs it also starts a GET whose result
     * goes to a MediaUpdateTask. Codes not listed, including 1 and 9, throw.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(url)) {
        case 5: /*ALL PHOTO_MEDIA*/
            // An empty sort order defaults to the id column, so rows come back in insert order.
            cursor = queryRows(projection, selection, selectionArgs, 
                    TextUtils.isEmpty(sortOrder) ? MediaSyncProvider.idColumn.name : sortOrder);
            startFetchTask(url, cursor);
            break;
        case 6: /*ONE_PHOTO_MEDIA*/
            // The caller's selection and arguments are ignored; the row id from the last path
            // segment is the only filter.
            cursor = queryRows(projection, MediaSyncProvider.idColumn.name + "=?", new String[] { url.getLastPathSegment() }, null);
            startFetchTask(url, cursor);
            break;
        case 3: /*ALL_LOCAL_MEDIA*/
        case 7: /*ALL_LOCAL_PHOTO_MEDIA*/
            cursor = queryRows(projection, selection, selectionArgs, 
                    TextUtils.isEmpty(sortOrder) ? MediaSyncProvider.idColumn.name : sortOrder);
            break;
        case 8: /*ONE_LOCAL_PHOTO_MEDIA*/
            cursor = queryRows(projection, MediaSyncProvider.idColumn.name + "=?", new String[] { url.getLastPathSegment() }, null);
            break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(url));
        }
        return cursor;
    }
    
    private Cursor queryRows(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        logDebug("com.mirorix.vipre.backup.media.MediaSyncProvider", String.format("DB TABLE: %s; THREAD ID: %d", getTableName(), Thread.currentThread().getId()));
        return dbHelper.getReadableDatabase().query(
            getTableName(), projection, selection, selectionArgs, null /*groupBy*/, null /*having*/, sortOrder);
    }

    /**
     * Starts a GET for one picture or for the device's picture list; the caller's cursor is used
     * only to read the server media id.
     */
    private void startFetchTask(Uri mediaUrl, Cursor localCursor) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        UserProvider userProvider = UserProvider.loadLocalUser(resolver);
        DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);
        String url;

        switch (uriMatcher.match(mediaUrl)) {
        case 6: /* ONE_PHOTO_MEDIA */    
            // With no matching local row there is no media id to ask for, so no request is sent.
            if (!localCursor.moveToFirst()) {
                return;
            }
            // The caller's projection must include the media id column, since the URL is built
            // from it.
            url = HttpRequestHelper.getPictureUrl(context, deviceProvider, localCursor.getString(localCursor.getColumnIndex(mediaIdColumn.name)));
            // Resets the shared cursor to before the first row, so the caller that receives it
            // still iterates from the start.
            localCursor.moveToPosition(-1);
            break;
        case 5: /* ALL_PHOTO_MEDIA */
            url = HttpRequestHelper.getDevicePicturesUrl(context, deviceProvider);
            break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(mediaUrl));
        }

        // The three-argument task receives no where clause.
        RESTServiceRequest req = HttpRequestHelper.get(context, url, userProvider);
        new MediaUpdateTask(req, mediaUrl, this).execute2();
    }

    /**
     * Remote picture URIs (codes 5 and 6) mark rows "putting" and send a PUT; local picture URIs
     * (7 and 8) only write. Other codes throw.
     */
    @Override
    public int update(Uri url, ContentValues values, String whereClause, String[] whereArgs) {
        logDebug("com.mirorix.vipre.backup.media.MediaSyncProvider", "update() - uri = " + url.toString());

        ContentValues localValues;
        int updateCount = 0;
        switch (uriMatcher.match(url)) {
        case 5: /* ALL_PICTURE_MEDIA */
            localValues = copyValuesOnly(values, allColumns);
            localValues.put(restStatusColumn.name, "putting");
            // The PUT is started before the local rows are written, and gets the same where clause
            // so the task targets the same rows.
            startPutTask(url, whereClause, whereArgs, localValues);
            updateCount = updateAndNotify(url, localValues, whereClause, whereArgs);
            break;
        case 6: /* ONE_PICTURE_MEDIA */
            localValues = copyValuesOnly(values, allColumns);
            localValues.put(restStatusColumn.name, "putting");
            startPutTask(url, MediaSyncProvider.idColumn.name + "=?", new String[] { url.getLastPathSegment() }, localValues);            
            updateCount = updateAndNotify(url, localValues, MediaSyncProvider.idColumn.name + "=?", new String[] { url.getLastPathSegment() });
            break;
        // Local picture updates skip the status column and the network task.
        case 7: /* ALL_LOCAL_PICTURE_MEDIA */
            localValues = copyValuesOnly(values, allColumns);
            updateCount = updateAndNotify(url, localValues, whereClause, whereArgs);
            break;
        case 8: /* ONE_LOCAL_PICTURE_MEDIA */
            localValues = copyValuesOnly(values, allColumns);
            updateCount = updateAndNotify(url, localValues, MediaSyncProvider.idColumn.name + "=?", new String[] { url.getLastPathSegment() });
            break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(url));
        }
        return updateCount;
    }

    /**
     * Both codes build the same single-picture URL from the media id in the new values, so a
     * caller updating through code 5 or 6 must include media_id in its values.
     */
    private void startPutTask(Uri mediaUrl, String whereClause, String[] whereArgs,
            ContentValues localValues) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        UserProvider userProvider = UserProvider.loadLocalUser(resolver);
        DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);
        
        String mediaId = localValues.getAsString(MediaSyncProvider.mediaIdColumn.name);
        
        String url;
        switch (uriMatcher.match(mediaUrl)) {
        case 5:
        	url = HttpRequestHelper.getPictureUrl(context, deviceProvider, mediaId);
        	break;
        case 6:
        	url = HttpRequestHelper.getPictureUrl(context, deviceProvider, mediaId);
        	break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(mediaUrl));
        }
        
        // As with POST, only the syncColumns values go into the PUT body.
        ContentValues remoteValues = copyValuesOnly(localValues, syncColumns);
        RESTServiceRequest req = HttpRequestHelper.putJson(context, url, userProvider, new MediaSyncProvider(remoteValues).toJsonObject());
        MediaUpdateTask task = new MediaUpdateTask(req, mediaUrl, this, whereClause, whereArgs);
        task.execute2();
    }

    /**
     * Notifies observers of the URL even when no row matched and the count is 0.
     */
    protected int updateAndNotify(Uri url, ContentValues localValues, String whereClause, String[] whereArgs) {
        int updateCount = updateRows(localValues, whereClause, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return updateCount;
    }

    /**
     * Returns the number of rows SQLite reports as changed.
     */
    private int updateRows(ContentValues localValues, String whereClause, String[] whereArgs) {
        return dbHelper.getWritableDatabase().update(
                getTableName(), localValues, whereClause, whereArgs);
    }

    /**
     * Collection URIs delete matching rows at once. Remote item URIs only mark the row "deleting"
     * and start a DELETE request, returning 0 because no row is removed here.
     */
    @Override
    public int delete(Uri url, String userWhere, String[] whereArgs) {
        String finalWhere;
        int deleteCount = 0;

        switch (uriMatcher.match(url)) {
        case 9: /* ALL_MOVIE_MEDIA */
        case 5: /* ALL_PHOTO_MEDIA */
        case 1: /* ALL_MEDIA */
        	deleteCount = deleteAndNotify(url, userWhere, whereArgs);
        	break;
        case 10: /* ONE_MOVIE_MEDIA */
        case 6: /* ONE_PHOTO_MEDIA */
        case 2: /* ONE_MEDIA */
        {
        	// Single-entry values, so only the status column changes on the row.
        	ContentValues values = new ContentValues(1);
        	values.put(DbBase.restStatusColumn.name, "deleting");
            String rowId = url.getLastPathSegment();
	        updateAndNotify(url, values, MediaSyncProvider.idColumn.name + "=?", new String[] { rowId });
	        // Where clause and arguments are null; the row id is passed as the lookup key for the
	        // server media id.
	        startDeleteTask(url, null, null, rowId);
            break;
        }
        case 11: /* ALL_LOCAL_MOVIE_MEDIA */ 
        case 7: /* ALL_LOCAL_PHOTO_MEDIA */
        case 3: /* ALL_LOCAL_MEDIA */
        	deleteCount = deleteAndNotify(url, userWhere, whereArgs);
        	break;
        case 12: /* ONE_LOCAL_MOVIE_MEDIA */
        case 8: /* ONE_LOCAL_PHOTO_MEDIA */
        case 4: /* ONE_LOCAL_MEDIA */
            // The caller's where clause is kept and ANDed with the id; e.g. userWhere
            // "mime_type=?" with ["image/jpeg"] and row 42 gives "(mime_type=?) AND <id column>=?"
            // with ["image/jpeg", "42"].
            String rowId = url.getLastPathSegment();
            if (TextUtils.isEmpty(userWhere)) {
                finalWhere = MediaSyncProvider.idColumn.name + "=?";
                whereArgs = new String[] { rowId };
            } else {
                finalWhere = "(" + userWhere + ") AND " + MediaSyncProvider.idColumn.name + "=?";
                // A null whereArgs array is treated as empty.
                whereArgs = whereArgs == null ? new String[1] : StringArrayUtils.copyOfLength(whereArgs, whereArgs.length + 1);
                // The array is one longer than the caller's (or new with length 1 when it was
                // null), so the row id fills the last slot.
                whereArgs[whereArgs.length - 1] = rowId;
            }
            deleteCount = deleteAndNotify(url, finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(url));
        }

        return deleteCount;
    }
    
	/**
	 * Sends the DELETE for one row; the server media id is read from the local row found by its
	 * table id.
	 */
	private void startDeleteTask(Uri mediaUrl, String whereClause, String[] whereArgs, String mediaId) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider userProvider = UserProvider.loadLocalUser(resolver);
		DeviceProvider deviceProvider = DeviceProvider.getDevice(resolver);
		// Looks the row up through the local URI, which reaches query code 7 and so starts no
		// fetch task; a missing row yields an empty record whose media id is null.
		MediaSyncProvider localRow = MediaSyncProvider.findById(resolver, MediaSyncProvider.localMediaContentUri, mediaId);

        // Photos are deleted at the pictures URL; media/# and movies/# at the movies URL, where
        // startPostTask sends them.
        switch (uriMatcher.match(mediaUrl)) {
        case 2: /*ONE_MEDIA*/
        case 10: /*ONE_MOVIE_MEDIA*/
        case 6: /*ONE_PHOTO_MEDIA*/
            // For code 6 the picture URL is used; otherwise the id is appended to the movies URL,
            // e.g. "<movies url>/<media id>".
            String url = uriMatcher.match(mediaUrl) == 6 ? HttpRequestHelper.getPictureUrl(context, deviceProvider, localRow.getMediaId())
                    : String.format("%s/%s", HttpRequestHelper.getDeviceMoviesUrl(context, deviceProvider), localRow.getMediaId());
	        RESTServiceRequest req = HttpRequestHelper.delete(context, url, userProvider);
	        MediaUpdateTask task = new MediaUpdateTask(req, mediaUrl, this, whereClause, whereArgs);
	        task.execute2();
        	break;
        default:
            throw new IllegalArgumentException(unknownUriMessage(mediaUrl));
		}
	}

	/**
	 * Package-private delete used by delete() and possibly by the update task; notifies observers
	 * even when 0 rows were removed.
	 */
	int deleteAndNotify(Uri url, String finalWhere, String[] whereArgs) {
        int deleteCount = deleteRows(finalWhere, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return deleteCount;
    }
    
    private int deleteRows(String finalWhere, String[] whereArgs) {
        return dbHelper.getWritableDatabase().delete(
                getTableName(), finalWhere, whereArgs);
    }
    
    /**
     * Thin wrappers over ContentResolver; with this provider's URIs they re-enter update() and
     * insert() above, including any network task those start.
     */
    public static int updateRecord(ContentResolver resolver, Uri contentUri,
    		ContentValues values, String whereClause, String[] whereArgs) {
    	return resolver.update(contentUri, values, whereClause, whereArgs);
    }
    
    public static Uri insertRecord(ContentResolver resolver, Uri url,
    		ContentValues values) {
    	return resolver.insert(url, values);
    }
    
    /**
     * Returns the first row whose digest matches, or an empty record rather than null when none
     * does, so callers test a getter for null. Passing a remote photo URI (code 5) also starts a
     * fetch through query().
     */
    public static MediaSyncProvider findByDigest(ContentResolver resolver, Uri contentUri, String digest) {
        Cursor cursor = null;
        MediaSyncProvider item = null;
        try {
        	cursor = resolver.query(contentUri, null, MediaSyncProvider.digestColumn.name + "=?", new String[] { digest }, null);
        	if (cursor != null && cursor.moveToFirst()) {
        		item = MediaSyncProvider.fromCursor(cursor);
        	}
        } finally {
        	// The cursor is closed in finally even if fromCursor throws, since the record keeps
        	// its own copy of the values.
        	if (cursor != null)
        		cursor.close();
        }
		return item != null ? item : new MediaSyncProvider();        	
	}

	/**
	 * Same lookup pattern as findByDigest, keyed on the file path.
	 */
	public static MediaSyncProvider findByFilePath(ContentResolver resolver,
    Uri contentUri, String filePath) {
        Cursor cursor = null;
        MediaSyncProvider item = null;
        try {
            cursor = resolver.query(contentUri, null, filePathColumn.name + "=?",
                    new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                item = MediaSyncProvider.fromCursor(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item != null ? item : new MediaSyncProvider();
    }

    /**
     * Same lookup pattern, keyed on the table's id column; the id is compared as a string
     * argument.
     */
    public static MediaSyncProvider findById(ContentResolver resolver, Uri contentUri, String id) {
        Cursor cursor = null;
        MediaSyncProvider item = null;
        try {
        	cursor = resolver.query(contentUri, null, idColumn.name + "=?", new String[] { id }, null);
        	if (cursor != null && cursor.moveToFirst()) {
        		item = MediaSyncProvider.fromCursor(cursor);
        	}
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
		return item != null ? item : new MediaSyncProvider();
	}

	/**
	 * Setters return this, so loadFromCursor-style building can chain them.
	 */
	public MediaSyncProvider setDigest(String digest) {
    	setColumnText(MediaSyncProvider.digestColumn, digest);
    	return this;
    }
	
	public String getDigest() {
	    return getStringValue(MediaSyncProvider.digestColumn);
	}
	
	public MediaSyncProvider setFilePath(String filePath) {
	    setColumnText(MediaSyncProvider.filePathColumn, filePath);
	    return this;
	}
	
	public String getFilePath() {
	    return getStringValue(MediaSyncProvider.filePathColumn);
	}
	
	/**
	 * File size is held as an int column that defaults to 0.
	 */
	public MediaSyncProvider setFileSize(int fileSize) {
	    setIntValue(MediaSyncProvider.fileSizeColumn, fileSize);
	    return this;
	}
	
	public MediaSyncProvider setMimeType(String mimeType) {
	    setColumnText(MediaSyncProvider.mimeTypeColumn, mimeType);
	    return this;
	}
	
	/**
	 * Server-side id, used to build the per-picture and per-movie URLs; null on an empty record.
	 */
	public String getMediaId() {
	    return getStringValue(MediaSyncProvider.mediaIdColumn);
	}
	
	/**
	 * Reads the url column, which is not in allColumns.
	 */
	public String getUrl() {
	    return getStringValue(MediaSyncProvider.urlColumn);
	}
}
