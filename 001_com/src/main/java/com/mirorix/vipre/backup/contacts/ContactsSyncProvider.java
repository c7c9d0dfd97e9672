/*
 * Serves a SQLite table named person as an Android content provider and, in the same class, models
 * one row of it with typed getters and setters. URIs match four codes: person and person/# are
 * synced, so queries, inserts, updates and item deletes also build a REST request and hand it to a
 * ContactsSyncUpdateTask along with this provider, while person/local and person/local/# touch
 * only the database. Synced writes first set the row's REST status to posting, putting or
 * deleting, and only then queue the request. fromPerson turns a device Person into an unsaved row,
 * and findByKey and findByFilePath return a stored row, or an empty one, through a
 * ContentResolver.
 */
package com.mirorix.vipre.backup.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Contact;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.EmailAddress;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Person;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.PhoneNumber;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.StringArrayUtils;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ContactsSyncProvider extends DbBase {
	static final ColumnNameType personIdColumn = ColumnNameType.textColumn("person_id");
	static final ColumnNameType displayNameColumn = ColumnNameType.textColumn("display_name");
	static final ColumnNameType phoneNumberColumn = ColumnNameType.textColumn("phone_number");
	static final ColumnNameType emailColumn = ColumnNameType.textColumn("email");
	static final ColumnNameType filePathColumn = ColumnNameType.textColumn("file_path");
	static final ColumnNameType fileSizeColumn = ColumnNameType.integerColumnWithDefault("file_size", 0);
	static final ColumnNameType digestColumn = ColumnNameType.textColumn("digest");
	static final ColumnNameType urlColumn = ColumnNameType.textColumn("url");
	static final ColumnNameType hiddenColumn = ColumnNameType.booleanColumnWithDefault("hidden", false);
	/**
	 * Only these columns get through copyValuesOnly in insert and update. errorColumn,
	 * detailsColumn, restStatusColumn and idColumn are declared outside this class, and urlColumn
	 * is not in this list.
	 */
	static final ColumnNameType[] columns = {
		personIdColumn, displayNameColumn, phoneNumberColumn, emailColumn,
		filePathColumn, fileSizeColumn, digestColumn, hiddenColumn, errorColumn,
		detailsColumn, restStatusColumn
	};
	// columns sent to the server
	static final ColumnNameType[] uploadColumns = {
			displayNameColumn, phoneNumberColumn, emailColumn,
			fileSizeColumn, digestColumn, hiddenColumn
	};

	/**
	 * Synced base URI. An insert here returns person/<rowId>, because insertRow appends the row id
	 * to the URI it was given.
	 */
	public static final Uri contentUri = Uri.parse("content://com.mirorix.vipre.backup.contacts.ContactsSyncProvider/person");
	public static final Uri localContentUri = Uri.parse("content://com.mirorix.vipre.backup.contacts.ContactsSyncProvider/person/local");
	static final UriMatcher uriMatcher;
	private static final Map columnMap;
	
	static {
		// Codes 1 to 4 are person, person/#, person/local and person/local/#, and every switch
		// below branches on these numbers. "#" matches only digits, so item URIs need a numeric
		// row id.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "person", 1);
		uriMatcher.addURI("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "person/#", 2);
		uriMatcher.addURI("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "person/local", 3);
		uriMatcher.addURI("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "person/local/#", 4);
		// Maps each column name to itself. idColumn is added separately because it is not in
		// columns.
		columnMap = new HashMap();
		
		for (ColumnNameType column : columns) {
			columnMap.put(column.name, column.name);
		}
		columnMap.put(idColumn.name, idColumn.name);
	}
	
	public static ContactsSyncProvider fromJson(JSONObject json) {
		return new ContactsSyncProvider(json);
	}

	public static ContactsSyncProvider loadFromCursor(Cursor cursor) {
		return new ContactsSyncProvider(cursor);
	}

	/**
	 * Builds an unsaved row from a device person. The size and digest come from
	 * person.toJsonString(), so any change to that format makes every existing row look changed.
	 */
	public static ContactsSyncProvider fromPerson(Person person) {
		ContactsSyncProvider dbPerson = new ContactsSyncProvider();
		dbPerson.setHidden(person.isLocal());
		dbPerson.setDisplayName(person.findCutoffTime());
		List<Contact> contacts = person.getContacts();
		String phone = null;
		String email = null;
	
		// a primary number wins; otherwise the first number found is used
		String contactPhone = null;
		// Example: contact A has a non-primary 555 and contact B has a primary 777. The loop keeps
		// 555 in phone, then finds 777 in B and stops, so 777 is stored. A primary number that is
		// empty does not stop the search.
		for (Contact contact : contacts) {
			for (PhoneNumber number : contact.getPhones()) {
				if (number.isPrimary()) {
					contactPhone = number.getNumber();
					break;
				} else {
					// Only the first non-empty, non-primary number across all contacts is kept;
					// later ones are ignored.
					if (TextUtils.isEmpty(phone)) {
						phone = number.getNumber();
					}
				}
			}
			if (!TextUtils.isEmpty(contactPhone)) {
				break;
			}
		}
		if (!TextUtils.isEmpty(contactPhone)) {
			phone = contactPhone;
		}
		// With no usable number, the phone column is left unset rather than written as null.
		if (!TextUtils.isEmpty(phone)) {
			dbPerson.setPhoneNumber(phone);
		}
		
		// a primary address wins; otherwise the first address found is used
		String contactEmail = null;
		// Email is chosen independently of phone, so the stored address may come from a different
		// contact than the stored number.
		for (Contact contact : contacts) {
			for (EmailAddress address : contact.getEmails()) {
				if (address.isPrimary()) {
					contactEmail = address.getAddress();
					break;
				} else {
					if (TextUtils.isEmpty(email)) {
						email = address.getAddress();
					}
				}
			}
			if (!TextUtils.isEmpty(contactEmail)) {
				break;
			}
		}
		if (!TextUtils.isEmpty(contactEmail)) {
			email = contactEmail;
		}
		if (!TextUtils.isEmpty(email)) {
			dbPerson.setEmail(email);
		}
		
		// The lookup key is what findByFilePath later searches for.
		dbPerson.setFilePath(person.getLookupKey());
		String content = person.toJsonString();
		// The size counts UTF-16 chars of the JSON, while the digest hashes the bytes from
		// getBytes() in the default charset. For non-ASCII text the size therefore differs from
		// the number of bytes hashed.
		dbPerson.setFileSize(content.length());
		String digest = FileUtil.generateSHA256FromByteArrayAsString(content.getBytes());
		dbPerson.setDigest(digest);
		
		return dbPerson;
	}
	
	/**
	 * Returns the first row whose id equals key. If nothing matches, or the resolver gives no
	 * cursor, it returns a new empty row, so it never returns null. Passing contentUri runs
	 * query() code 1 and so also queues a server GET; localContentUri does not.
	 */
	public static ContactsSyncProvider findByKey(ContentResolver resolver, Uri syncUri, String key) {
		String where = idColumn.name+"=?";
		String[] whereArgs = {key};
		ContactsSyncProvider localPerson = null;
		Cursor cursor = resolver.query(syncUri, null, where,  whereArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					localPerson = loadFromCursor(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		if (localPerson == null) {
			localPerson = new ContactsSyncProvider();
		}
		return localPerson;
	}

	/**
	 * Same lookup as findByKey, but on file_path, which fromPerson fills with the lookup key. When
	 * several rows match, only the first is returned, in id order unless a sort is given.
	 */
	public static ContactsSyncProvider findByFilePath(ContentResolver resolver, Uri syncUri, String value) {
		String where = filePathColumn.name+"=?";
		String[] whereArgs = {value};
		ContactsSyncProvider localPerson = null;
		Cursor cursor = resolver.query(syncUri, null, where,  whereArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					localPerson = loadFromCursor(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		if (localPerson == null) {
			localPerson = new ContactsSyncProvider();
		}
		return localPerson;
	}

	/**
	 * Both wrappers go through the resolver, so a synced URI here also starts the REST side
	 * effects of insert() or update().
	 */
	public static Uri insertRecord(ContentResolver resolver, Uri syncUri, ContentValues values) {
		return resolver.insert(syncUri, values);
	}
	
	public static int updateRecord(ContentResolver resolver, Uri syncUri, ContentValues values, String where, String[] whereArgs) {
		return resolver.update(syncUri, values, where, whereArgs);
	}
	
	/**
	 * Builds an empty row for new records. The other constructors fill the row from JSON, from a
	 * cursor's current row, or from ContentValues.
	 */
	public ContactsSyncProvider() {
		super();
	}
	
	ContactsSyncProvider(JSONObject json) {
		super(json);
	}
	
	private ContactsSyncProvider(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Used only to turn filtered values into JSON for an upload.
	 */
	private ContactsSyncProvider(ContentValues values) {
		super(values);
	}
	
	@Override
	public String getType(Uri uri) {
		String contentType = null;
		// Unmatched URIs, including codes this switch has no case for, throw
		// IllegalArgumentException.
		switch(uriMatcher.match(uri)) {
			case 1:
				contentType = "vnd.android.cursor.dir/vnd.ssd.vipre.contacts";
				break;
			case 2:
				contentType = "vnd.android.item/vnd.ssd.vipre.contacts";
				break;
			case 3:
				contentType = "vnd.android.cursor.dir/vnd.ssd.vipre.contacts.local";
				break;
			case 4:
				contentType = "vnd.android.item/vnd.ssd.vipre.contacts.local";
				break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return contentType;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		logDebug("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "insert() - uri = " + uri.toString());

		// Keys not in columns are dropped. For person/local, a REST status supplied by the caller
		// passes through unchanged.
		ContentValues local = copyValuesOnly(values, columns);
		
		Uri newUri = null;
		switch (uriMatcher.match(uri)) {
			case 1:
				// The row is saved as posting before the POST is queued, so the task can match it
				// by digest once the row exists.
				local.put(restStatusColumn.name, "posting");
				Context context = getContext();
				
				newUri = insertRow(uri, local);
				context.getContentResolver().notifyChange(newUri, null);
	
				queueUpload(newUri, local);
				break;
				
			// Local inserts skip both notifyChange and the upload. Item URIs (codes 2 and 4) are
			// rejected for insert.
			case 3:
				newUri = insertRow(uri, local);
				break;
				
			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return newUri;
	}
	
	private Uri insertRow(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id raises SQLException
		// instead of producing a URI.
		long rowId = dbHelper.getWritableDatabase().insert(getTableName(), null, values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}
		
		throw new SQLException("Failed to insert row into " + getTableName());
	}
	
	/**
	 * Posts the upload subset of the new row to the device's contacts URL. The task's selection is
	 * digest=? with this row's digest, so every row sharing that digest matches the reply.
	 */
	private void queueUpload(Uri uri, ContentValues values) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);

		String url = HttpRequestHelper.getDeviceContactsUrl(context, device);
		
		ContentValues values2 = copyValuesOnly(values, uploadColumns);
		JSONObject json = new ContactsSyncProvider(values2).toJsonObject();
		
		String digest = values.getAsString(digestColumn.name);
		RESTServiceRequest request = HttpRequestHelper.postJson(getContext(), url, user, json);
		new ContactsSyncUpdateTask(request, uri, this, digestColumn.name+"=?", new String[]{digest}).execute2();
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		logDebug("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "query() - uri = " + uri.toString());
		Cursor cursor;
		switch (uriMatcher.match(uri)) {
			case 1:
				// Sorts by id when no order is given. After the local read, a GET of the device's
				// contact list is queued, so the returned cursor holds local data only.
				cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? idColumn.name : sortOrder);
				notifySync(uri, cursor);
				break;
				
			case 2:
				// The caller's selection and args are replaced, not combined, by id equal to the
				// last path segment. Delete code 4, by contrast, combines them.
				selection = idColumn.name+"=?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				cursor = queryTable(projection, selection, selectionArgs, null);		
				notifySync(uri, cursor);
				break;
				
			case 3:
				// Local list read; no request is made.
				cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? idColumn.name : sortOrder);
				break;
				
			case 4:
				selection = idColumn.name+"=?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				cursor = queryTable(projection, selection, selectionArgs, null);		
				break;
				
			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return cursor;
	}
	
	private Cursor queryTable(String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {		
		logDebug("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", 
				String.format("DB TABLE: %s; THREAD ID: %d", getTableName(), Thread.currentThread().getId()));
		
		// No groupBy or having is used, so selection and sortOrder are the only filters.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		Cursor cursor = database.query(
				getTableName(), projection, selection, 
				selectionArgs, null, null, sortOrder);
		return cursor;
	}
	
	/**
	 * Queues a GET after a synced query. For a list it fetches the device's contact list; for one
	 * item it fetches that row's person_id.
	 */
	private void notifySync(Uri uri, Cursor localCursor) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);
		
		String url = null;
		switch(uriMatcher.match(uri)) {
			case 1:
				url = HttpRequestHelper.getDeviceContactsUrl(context, device);
				break;
			case 2:
				// An empty result has no person id to fetch, so no request is made.
				if (!localCursor.moveToFirst()) {
					return;
				}
				int colIndex = localCursor.getColumnIndex(personIdColumn.name);
				String contactId = localCursor.getString(colIndex);				
				// Reading moved the cursor to row 0. Resetting it to -1 lets the caller's first
				// moveToNext() still return that row.
				localCursor.moveToPosition(-1);
				url = HttpRequestHelper.getContactUrl(context, device, contactId);
				break;
				
			// Reached only if called with a URI other than codes 1 and 2.
			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		
		RESTServiceRequest request = HttpRequestHelper.get(getContext(), url, user);
		// This task gets no selection.
		new ContactsSyncUpdateTask(request, uri, this).execute2();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		logDebug("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "update() - uri = " + uri.toString());

		ContentValues local = copyValuesOnly(values, columns);
		int updated = 0;
		
		// For the synced URIs the row is marked "putting" before the PUT is queued, with the same
		// selection, so a fast reply of the task is not overwritten by that mark.
		switch (uriMatcher.match(uri)) {
			case 1:
				local.put(restStatusColumn.name, "putting");
				updated = updateRow(uri, local, selection, selectionArgs);
				queueUpdate(uri, selection, selectionArgs, local);
				break;

			case 2:
				local.put(restStatusColumn.name, "putting");
				selection = idColumn.name+"=?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				updated = updateRow(uri, local, selection, selectionArgs);
				queueUpdate(uri, selection, selectionArgs, local);
				break;

			// Local codes only write the row and notify; nothing is sent to the server.
			case 3:
				updated = updateRow(uri, local, selection, selectionArgs);
				break;

			case 4:
				selection = idColumn.name+"=?";
				selectionArgs = new String[]{uri.getLastPathSegment()};
				updated = updateRow(uri, local, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return updated;
	}
	
	/**
	 * PUTs the upload subset of values to a contact URL built from the person_id in the supplied
	 * values, not in the stored row. A caller must therefore include person_id for the URL to
	 * carry it. The task receives the same selection that set the putting mark.
	 */
	private void queueUpdate(Uri uri, String selection, String[] selectionArgs, ContentValues values) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);

		String url = HttpRequestHelper.getContactUrl(context, device, values.getAsString(personIdColumn.name));
		
		ContentValues values2 = copyValuesOnly(values, uploadColumns);
		JSONObject json = new ContactsSyncProvider(values2).toJsonObject();
		
		RESTServiceRequest request = HttpRequestHelper.putJson(getContext(), url, user, json);
		new ContactsSyncUpdateTask(request, uri, this, selection, selectionArgs).execute2();
	}
	
	protected int updateRow(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Observers of the given URI are notified after the write, even when no row matched.
		int updated = updateTable(values, selection, selectionArgs);
		
		getContext().getContentResolver().notifyChange(uri, null);
		return updated;
	}

	private int updateTable(ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int updated = database.update(getTableName(), values, selection, selectionArgs);
		return updated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		logDebug("com.mirorix.vipre.backup.contacts.ContactsSyncProvider", "delete() - uri = " + uri.toString());

		int deleted = 0;
		switch (uriMatcher.match(uri)) {
			// List deletes remove rows at once, for both the synced and the local URI, with no
			// server request.
			case 1:
			case 3:
				deleted = deleteRecord(uri, selection, selectionArgs);
				break;

			case 2:
				// mark the row and let the server delete it
				ContentValues values = new ContentValues(1);
				values.put(restStatusColumn.name, "deleting");
				String id = uri.getLastPathSegment();
				selection = idColumn.name+"=?";
				selectionArgs = new String[]{id};
				// The row stays in the table marked deleting, so delete() returns 0 here and
				// queueDelete can still read its person id.
				updateRow(uri, values, selection, selectionArgs);
				
				queueDelete(uri, null, null, id);
				break;
				
			case 4:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					selection = idColumn.name+"=?";
					selectionArgs = new String[]{id};
				} else {
					// Example: selection "hidden=?" with args {"1"} on person/local/7 becomes
					// "(hidden=?) AND _id=?" with args {"1","7"}, using whatever name idColumn
					// holds.
					selection = "("+selection+") AND "+idColumn.name+"=?";
					// A selection given without args gets a one-slot array that holds just the id.
					selectionArgs = selectionArgs == null ? new String[1] : StringArrayUtils.copyOfLength(selectionArgs, selectionArgs.length+1);
					selectionArgs[selectionArgs.length - 1] = id;
				}
				
				deleted = deleteRecord(uri, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		return deleted;
	}
	
	private void queueDelete(Uri uri, String selection, String[] selectionArgs, String id) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.loadLocalUser(resolver);
		DeviceProvider device = DeviceProvider.getDevice(resolver);

		// Reading through the local URI avoids notifySync's GET. If no row matches, the empty row
		// yields a null person id.
		ContactsSyncProvider provider = findByKey(resolver, localContentUri, id);
		
		String url = null;
		switch (uriMatcher.match(uri)) {
			case 2:
				url = HttpRequestHelper.getContactUrl(context, device, provider.getPersonId());
				break;
				
			default:
				throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		
		RESTServiceRequest request = HttpRequestHelper.delete(getContext(), url, user);
		// Selection and args are null here, as passed by delete code 2.
		new ContactsSyncUpdateTask(request, uri, this, selection, selectionArgs).execute2();
	}
	
	/**
	 * Also called from outside this class. It notifies observers of the given URI after removing
	 * rows.
	 */
	int deleteRecord(Uri uri, String selection, String[] selectionArgs) {
		int deleted = deleteTable(selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return deleted;
	}

	private int deleteTable(String selection, String[] selectionArgs) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int deleted = database.delete(getTableName(), selection, selectionArgs);
		return deleted;
	}
	
	@Override
	public String getTableName() {
		// Synced and local URIs read and write this same table; only the network side effects
		// differ.
		return "person";
	}

	@Override
	protected ColumnNameType[] getColumns() {
		return columns;
	}
	
	public String getPersonId() {
		return getStringValue(personIdColumn);
	}

	public String getDisplayName() {
		return getStringValue(displayNameColumn);
	}

	public ContactsSyncProvider setDisplayName(String displayName) {
		setColumnText(displayNameColumn, displayName);
		return this;
	}

	public String getPhoneNumber() {
		return getStringValue(phoneNumberColumn);
	}

	public ContactsSyncProvider setPhoneNumber(String phoneNumber) {
		setColumnText(phoneNumberColumn, phoneNumber);
		return this;
	}

	public String getEmail() {
		return getStringValue(emailColumn);
	}

	public ContactsSyncProvider setEmail(String email) {
		setColumnText(emailColumn, email);
		return this;
	}

	public String getFilePath() {
		return getStringValue(filePathColumn);
	}

	public ContactsSyncProvider setFilePath(String filePath) {
		setColumnText(filePathColumn, filePath);
		return this;
	}

	/**
	 * fromPerson sets this to the char length of the person's JSON.
	 */
	public ContactsSyncProvider setFileSize(int fileSize) {
		setIntValue(fileSizeColumn, fileSize);
		return this;
	}

	public String getDigest() {
		return getStringValue(digestColumn);
	}

	public ContactsSyncProvider setDigest(String digest) {
		setColumnText(digestColumn, digest);
		return this;
	}

	public String getUrl() {
		return getStringValue(urlColumn);
	}

	/**
	 * fromPerson sets this from person.isLocal().
	 */
	public boolean isHidden() {
		return getBooleanValue(hiddenColumn);
	}

	public ContactsSyncProvider setHidden(boolean hidden) {
		setBooleanValue(hiddenColumn, hidden);
		return this;
	}

	/**
	 * Reads the same person_id column as getPersonId.
	 */
	public String getPersonKey() {
		return getStringValue(personIdColumn);
	}
	
	public ContactsSyncProvider setPersonId(String personId) {
		setColumnText(personIdColumn, personId);
		return this;
	}
}
