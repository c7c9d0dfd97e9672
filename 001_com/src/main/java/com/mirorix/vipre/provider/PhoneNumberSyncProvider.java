package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * The phone numbers the account server lists for the device, one row each, matched by the
 * server's phone_number_id. CONTENT_URI is the stored list; a query of REMOTE_URI fetches
 * "<device>/<phone numbers>" and merges the answer into it.
 */
public final class PhoneNumberSyncProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.phoneNumberSyncProvider";

	static final ColumnNameType phoneNumberId = ColumnNameType.textColumn("phone_number_id");
	static final ColumnNameType phoneNumber = ColumnNameType.textColumn("phone_number");
	static final ColumnNameType name = ColumnNameType.textColumn("name");

	static final ColumnNameType[] COLUMNS = { phoneNumberId, phoneNumber, name, errorColumn, detailsColumn,
			restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "phone_number", COLUMNS);
	public static final Uri REMOTE_URI = TABLE.remoteUri;
	public static final Uri CONTENT_URI = TABLE.localUri;

	public PhoneNumberSyncProvider() {
	}

	private PhoneNumberSyncProvider(Cursor cursor) {
		super(cursor);
	}

	PhoneNumberSyncProvider(JSONObject json) {
		super(json);
	}

	public static PhoneNumberSyncProvider fromJson(JSONObject json) {
		return new PhoneNumberSyncProvider(json);
	}

	/**
	 * The row of uri with this server id; an empty record when there is none.
	 */
	static PhoneNumberSyncProvider findByNumberId(ContentResolver resolver, Uri uri, String numberId) {
		PhoneNumberSyncProvider found = loadFirst(resolver, uri, phoneNumberId.name + "=?", new String[] { numberId },
				PhoneNumberSyncProvider::new);
		return found != null ? found : new PhoneNumberSyncProvider();
	}

	public String getPhoneNumberId() {
		return getStringValue(phoneNumberId);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		return HttpRequestHelper.getDevicePhoneNumbersUrl(getContext(), getDevice());
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new PhoneNumberSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
