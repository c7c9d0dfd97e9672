package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.StringArrayUtils;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Base of the providers that keep one local table of records the account server holds. Each
 * answers "<table>" and "<table>/#", which also reach the server, and "<table>/local" and
 * "<table>/local/#", which only touch the local table. On a server URI the rows are first marked
 * with the pending verb in rest_status ("getting", "posting" or "putting"); the provider's sync
 * task then writes the answer and the HTTP status back into the rows of that URI.
 */
abstract class RemoteTableProvider extends DbBase {
	static final int REMOTE_ROWS = 1;
	static final int REMOTE_ROW = 2;
	static final int LOCAL_ROWS = 3;
	static final int LOCAL_ROW = 4;

	/**
	 * A provider's table: its name and columns, and the URIs its authority answers.
	 */
	static final class Table {
		final String name;
		final ColumnNameType[] columns;
		/** "<table>", which also reaches the server. */
		final Uri remoteUri;
		/** "<table>/local". */
		final Uri localUri;
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		Table(String authority, String name, ColumnNameType... columns) {
			this.name = name;
			this.columns = columns;
			remoteUri = Uri.parse("content://" + authority + "/" + name);
			localUri = Uri.withAppendedPath(remoteUri, "local");
			matcher.addURI(authority, name, REMOTE_ROWS);
			matcher.addURI(authority, name + "/#", REMOTE_ROW);
			matcher.addURI(authority, name + "/local", LOCAL_ROWS);
			matcher.addURI(authority, name + "/local/#", LOCAL_ROW);
		}

		boolean matches(Uri uri) {
			return matcher.match(uri) != UriMatcher.NO_MATCH;
		}

		/**
		 * Maps a server URI to its local form, e.g. ".../table/7" to ".../table/local/7", so that
		 * reading it starts no request. Other URIs come back unchanged.
		 */
		Uri toLocalUri(Uri uri) {
			switch (matcher.match(uri)) {
			case REMOTE_ROWS:
				return localUri;
			case REMOTE_ROW:
				return Uri.withAppendedPath(localUri, uri.getLastPathSegment());
			default:
				return uri;
			}
		}
	}

	/**
	 * The first row the URI gives for the selection, read by the reader, or null when there is none.
	 */
	static <T> T loadFirst(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs,
			Function<Cursor, T> reader) {
		Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return reader.apply(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	protected RemoteTableProvider() {
	}

	protected RemoteTableProvider(Cursor cursor) {
		super(cursor);
	}

	protected RemoteTableProvider(JSONObject json) {
		super(json);
	}

	/**
	 * True once the server has taken the record (status 200 or 201).
	 */
	public boolean isReady() {
		return "200".equals(getRestStatus()) || "201".equals(getRestStatus());
	}

	abstract Table getTable();

	@Override
	public final String getTableName() {
		return getTable().name;
	}

	@Override
	protected final ColumnNameType[] getColumns() {
		return getTable().columns;
	}

	/**
	 * The server address of the records the URI names, or null for a table kept on the device only.
	 */
	String getRemoteUrl(Uri uri) {
		return null;
	}

	/**
	 * The task that sends the request and applies its answer to the rows of uri.
	 */
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return null;
	}

	final DeviceProvider getDevice() {
		return DeviceProvider.getDevice(getContext().getContentResolver());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (getTable().matcher.match(uri)) {
		case REMOTE_ROWS:
		case REMOTE_ROW:
			String url = requireRemoteUrl(uri);
			ContentValues pending = new ContentValues();
			pending.put(restStatusColumn.name, "getting");
			updateQuietly(uri, pending, selection, selectionArgs);
			Cursor cursor = queryRows(uri, projection, selection, selectionArgs, sortOrder);
			send(uri, HttpRequestHelper.get(getContext(), url, null));
			return cursor;
		case LOCAL_ROWS:
		case LOCAL_ROW:
			return queryRows(uri, projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
	}

	/**
	 * A record posted to the server replaces the local one, so the table keeps one record.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (getTable().matcher.match(uri)) {
		case REMOTE_ROWS:
			String url = requireRemoteUrl(uri);
			values.put(restStatusColumn.name, "posting");
			deleteQuietly(uri, null, null);
			Uri row = insertRow(uri, values);
			send(row, HttpRequestHelper.postJson(getContext(), url, null, toRequestJson(values)));
			return row;
		case LOCAL_ROWS:
			return insertRow(uri, values);
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (getTable().matcher.match(uri)) {
		case REMOTE_ROWS:
		case REMOTE_ROW:
			String url = requireRemoteUrl(uri);
			values.put(restStatusColumn.name, "putting");
			int count = updateRows(uri, values, selection, selectionArgs);
			send(uri, HttpRequestHelper.putJson(getContext(), url, null, toRequestJson(values)));
			return count;
		case LOCAL_ROWS:
		case LOCAL_ROW:
			return updateRows(uri, values, selection, selectionArgs);
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
	}

	/**
	 * Deletes local rows only; the server keeps its records.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (getTable().matcher.match(uri)) {
		case LOCAL_ROWS:
		case LOCAL_ROW:
			int count = deleteQuietly(uri, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
	}

	/**
	 * Writes the values into the rows the URI names (one row for a "/#" URI) that also match the
	 * selection, and tells the URI's observers.
	 */
	public int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = updateQuietly(uri, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	final Cursor queryRows(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(getTableName(), projection, rowSelection(uri, selection),
				rowSelectionArgs(uri, selection, selectionArgs), null, null,
				TextUtils.isEmpty(sortOrder) ? idColumn.name : sortOrder);
	}

	/**
	 * Inserts a row and returns its URI under the collection URI it was inserted through.
	 */
	final Uri insertRow(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(getTableName(), null, copyValuesOnly(values, getColumns()));
		if (id <= 0) {
			throw new SQLException("Failed to insert row into " + getTableName());
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	final int deleteQuietly(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(getTableName(), rowSelection(uri, selection),
				rowSelectionArgs(uri, selection, selectionArgs));
	}

	private int updateQuietly(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(getTableName(), copyValuesOnly(values, getColumns()),
				rowSelection(uri, selection), rowSelectionArgs(uri, selection, selectionArgs));
	}

	private boolean isRowUri(Uri uri) {
		int match = getTable().matcher.match(uri);
		return match == REMOTE_ROW || match == LOCAL_ROW;
	}

	/**
	 * Narrows the selection to the row id of a "/#" URI, e.g. "name=?" on ".../7" gives "(name=?)
	 * AND _id=?".
	 */
	private String rowSelection(Uri uri, String selection) {
		if (!isRowUri(uri)) {
			return selection;
		}
		String byId = idColumn.name + "=?";
		return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
	}

	private String[] rowSelectionArgs(Uri uri, String selection, String[] selectionArgs) {
		if (!isRowUri(uri)) {
			return selectionArgs;
		}
		String[] args = TextUtils.isEmpty(selection) || selectionArgs == null ? new String[1]
				: StringArrayUtils.copyOfLength(selectionArgs, selectionArgs.length + 1);
		args[args.length - 1] = uri.getLastPathSegment();
		return args;
	}

	private String requireRemoteUrl(Uri uri) {
		String url = getRemoteUrl(uri);
		if (url == null) {
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		return url;
	}

	/**
	 * The request body: the record's own columns, without the local status ones, wrapped as
	 * {"<table>": {...}}.
	 */
	private JSONObject toRequestJson(ContentValues values) {
		ContentValues body = copyValuesOnly(values, getColumns());
		body.remove(restStatusColumn.name);
		body.remove(errorColumn.name);
		body.remove(detailsColumn.name);
		final String key = getJsonKey();
		return new DbBase(body) {
			@Override
			public String getTableName() {
				return key;
			}
		}.toJsonObject();
	}

	private void send(Uri uri, RESTServiceRequest request) {
		newSyncTask(request, uri).execute2();
	}
}
