/*
 * Registers three in-memory SQLite content providers with Robolectric's ShadowContentResolver,
 * under the contacts, media store and user dictionary authorities, so that code using a
 * ContentResolver reaches real tables in tests. Table maps a URI onto one table; a numeric last
 * segment becomes an "_id=" selection. Contacts adds three more tables to the same database and
 * takes the table from the URI's first segment. It also keeps the links that the contacts provider
 * derives: a contact per raw contact, its display name and its lookup key. Each write notifies
 * observers, so listeners waiting on content changes run as they would on a device.
 */
package com.mirorix.vipre.backup.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.UserDictionary;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's own content as the backups read and write it, which Robolectric has no providers
 * for: test-only providers on an in-memory database for the contacts (contacts, raw contacts, data
 * rows, groups, aggregation), the images of the media store and the user dictionary. Each install
 * starts empty, as a new device does.
 */
final class DeviceContent {
	private DeviceContent() {
	}

	/**
	 * Each call builds new provider objects and so new empty databases; install again to start a
	 * test from an empty device.
	 */
	static void install(Context context) {
		register(context, ContactsContract.AUTHORITY, new Contacts());
		register(context, MediaStore.AUTHORITY, new Table("images",
				"_data text, _size integer, mime_type text"));
		register(context, UserDictionary.AUTHORITY, new Table("words",
				"word text, frequency integer, locale text, appid integer, shortcut text"));
	}

	/**
	 * attachInfo gives the provider its Context, which the notifyChange calls read through
	 * getContext(), and also runs onCreate; it must come before registration so that no call
	 * reaches a provider without a context.
	 */
	private static void register(Context context, String authority, ContentProvider provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
	}

	/** One table; the URI's last segment, when a number, picks a row. */
	static class Table extends ContentProvider {
		/**
		 * create(null) opens a database that lives only in memory for as long as this provider
		 * object does; Contacts reuses it for its extra tables.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		private final String table;

		Table(String table, String columns) {
			this.table = table;
			// Every table gets an autoincrement "_id" ahead of the given column list, which is
			// pasted into the SQL as written.
			db.execSQL("create table " + table + " (_id integer primary key autoincrement, " + columns + ")");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * For ".../words/5" this returns "_id=5" and drops the caller's selection; for ".../words"
		 * the last segment is not all digits, so the selection passes through unchanged.
		 */
		static String where(Uri uri, String selection) {
			String last = uri.getLastPathSegment();
			return last != null && last.matches("\\d+") ? "_id=" + last : selection;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table, projection, where(uri, selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The row id from SQLite is appended to the request URI: inserting the third word at
			// ".../words" returns ".../words/3".
			Uri row = ContentUris.withAppendedId(uri, db.insert(table, null, values));
			// Observers are notified on the URI as the caller gave it, not on the new row's URI.
			getContext().getContentResolver().notifyChange(uri, null);
			return row;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count = db.update(table, values, where(uri, selection), args);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete(table, where(uri, selection), args);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * The contacts: each raw contact gets a contact of its own (the provider's aggregator decides,
	 * never the caller), named by its structured name's display name; "keep together" moves a raw
	 * contact into the other's contact. Writes notify the contacts URI.
	 */
	static final class Contacts extends Table {
		Contacts() {
			super("contacts", "display_name text, lookup text, in_visible_group integer default 1,"
					+ " custom_ringtone text, send_to_voicemail integer default 0, starred integer default 0,"
					+ " photo_id integer");
			// Builds the columns data1 to data14 as text and data15 as blob, next to the owning
			// raw contact id, the mimetype and a primary flag.
			StringBuilder data = new StringBuilder("raw_contact_id integer, mimetype text, is_primary integer default 0");
			for (int i = 1; i <= 15; i++) {
				data.append(", data").append(i).append(i == 15 ? " blob" : " text");
			}
			db.execSQL("create table data (_id integer primary key autoincrement, " + data + ")");
			db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
					+ " account_name text, account_type text, name_verified integer default 0)");
			db.execSQL("create table groups (_id integer primary key autoincrement, title text, group_visible integer)");
		}

		/** contacts, raw_contacts, data, groups or aggregation_exceptions. */
		private static String table(Uri uri) {
			// The first path segment is used directly as the table name: ".../raw_contacts/4"
			// reaches table raw_contacts, and where() then narrows it to "_id=4".
			return uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A ".../contacts/<id>/photo" URI returns the data "_id" of every photo row of any raw
			// contact joined to that contact, taking the id from the second segment; the
			// projection and selection are not used.
			if ("photo".equals(uri.getLastPathSegment())) {
				return db.rawQuery("select data._id from data join raw_contacts on raw_contacts._id = raw_contact_id"
						+ " where contact_id = ? and mimetype = ?", new String[] { uri.getPathSegments().get(1),
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
			}
			return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Works on a copy, so the caller's values are left as they were while contact_id is
			// added.
			ContentValues row = new ContentValues(values);
			if (table(uri).equals("raw_contacts")) {
				// The nullColumnHack lets SQLite insert a row from empty values; the new contact
				// has no name until a structured name row arrives.
				long contactId = db.insert("contacts", "display_name", new ContentValues());
				ContentValues lookup = new ContentValues();
				// The lookup key is derived from the new id, so contact 3 gets "lookup-3".
				lookup.put("lookup", "lookup-" + contactId);
				db.update("contacts", lookup, "_id=" + contactId, null);
				// Any contact_id the caller passed is overwritten, because the contact is always
				// the one just made.
				row.put("contact_id", contactId);
			}
			long id = db.insert(table(uri), null, row);
			// A structured name row, in any table, copies its data1 into the owning contact's
			// display_name; a later name row for the same raw contact overwrites it.
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
				ContentValues name = new ContentValues();
				name.put("display_name", row.getAsString("data1"));
				db.update("contacts", name, "_id = (select contact_id from raw_contacts where _id = ?)",
						new String[] { row.getAsString("raw_contact_id") });
			}
			changed();
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Only raw_contact_id1 and raw_contact_id2 are read, and the update always reports one
			// row. Example: raw 1 in contact 1 and raw 2 in contact 2 becomes raw 2 in contact 1,
			// and contact 2 is deleted by the next statement because no raw contact uses it any
			// longer.
			if (table(uri).equals("aggregation_exceptions")) {
				db.execSQL("update raw_contacts set contact_id = (select contact_id from raw_contacts where _id = ?)"
						+ " where _id = ?", new Object[] { values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2") });
				db.execSQL("delete from contacts where _id not in (select contact_id from raw_contacts)");
				changed();
				return 1;
			}
			// Updates and deletes affect only the named table; removing a raw contact leaves its
			// contact and data rows in place.
			int count = db.update(table(uri), values, where(uri, selection), args);
			changed();
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete(table(uri), where(uri, selection), args);
			changed();
			return count;
		}

		private void changed() {
			// Every contacts write notifies the contacts URI, whichever table the request named.
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		}
	}
}
