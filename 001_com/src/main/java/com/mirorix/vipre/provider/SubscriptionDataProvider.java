package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The device's premium subscription as the account server holds it, one row. CONTENT_URI reads
 * the stored row; a query of REMOTE_URI fetches "<device>/subscription", whose answer replaces it.
 */
public final class SubscriptionDataProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.subscriptionDataProvider";

	static final ColumnNameType active = ColumnNameType.booleanColumn("active");
	static final ColumnNameType trial = ColumnNameType.booleanColumn("trial");
	/**
	 * The end of the paid or trial period, as yyyy-MM-dd'T'HH:mm:ss'Z'.
	 */
	static final ColumnNameType expiresAt = ColumnNameType.textColumn("expires_at");
	/**
	 * Months each renewal adds; 0 for a subscription that ends at expires_at, 48 or more for a
	 * lifetime one.
	 */
	static final ColumnNameType durationMonths = ColumnNameType.integerColumn("duration_months");

	static final ColumnNameType[] COLUMNS = { active, trial, expiresAt, durationMonths, errorColumn, detailsColumn,
			restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "subscription", COLUMNS);
	public static final Uri REMOTE_URI = TABLE.remoteUri;
	public static final Uri CONTENT_URI = TABLE.localUri;

	public SubscriptionDataProvider() {
	}

	private SubscriptionDataProvider(Cursor cursor) {
		super(cursor);
	}

	private SubscriptionDataProvider(JSONObject json) {
		super(json);
	}

	public static SubscriptionDataProvider fromJson(JSONObject json) {
		return new SubscriptionDataProvider(json);
	}

	/**
	 * The stored subscription; never null, an empty one when none is stored.
	 */
	public static SubscriptionDataProvider getSubscriptionData(ContentResolver resolver) {
		SubscriptionDataProvider subscription = loadFirst(resolver, CONTENT_URI, null, null, SubscriptionDataProvider::new);
		return subscription != null ? subscription : new SubscriptionDataProvider();
	}

	/**
	 * Asks the server for the subscription; observers of CONTENT_URI hear when it is stored.
	 */
	public static void fetchSubscription(ContentResolver resolver) {
		Cursor cursor = resolver.query(REMOTE_URI, null, null, null, null);
		if (cursor != null) {
			cursor.close();
		}
	}

	void deleteSubscription() {
		deleteQuietly(CONTENT_URI, null, null);
	}

	void insertSubscription(ContentValues values) {
		insertRow(CONTENT_URI, values);
	}

	public boolean isActive() {
		return getBooleanValue(active);
	}

	public boolean isTrial() {
		return getBooleanValue(trial);
	}

	/**
	 * True for a trial whose end has passed.
	 */
	public boolean isTrialExpired() {
		if (!isTrial() || getExpiresAt() == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(getExpiresAt()).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	public String getExpiresAt() {
		return getStringValue(expiresAt);
	}

	public int getDurationMonths() {
		return getIntValue(durationMonths);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		return HttpRequestHelper.getDeviceResourceUrl(getContext(), getDevice()) + "/subscription";
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new SubscriptionSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
