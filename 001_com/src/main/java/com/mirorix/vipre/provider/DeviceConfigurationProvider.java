/*
 * Holds the device's settings in one row that mirrors the server's copy. load() reads the row
 * locally. fetchConfiguration() queries the remote row URI, which marks the row "getting" and
 * sends a GET; the provider's sync task then writes the answer into the row. The setters change
 * only this object's values, and nothing is stored or sent until save(), which writes the row and
 * PUTs it. save, fetchConfiguration and registerObserver address the row by getId(), so they need
 * a configuration read from a stored row (isValid()).
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * The device's configuration as the account server holds it: scanning, backup, location, password
 * and history settings and the definitions update mode. One row, read with a GET of
 * "<device>/<configuration>" and written back with a PUT.
 */
public final class DeviceConfigurationProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.deviceConfigurationProvider";

	/**
	 * Values of the update_mode column, as utils.UpdateMode holds them.
	 */
	public static final int UPDATE_MODE_WIFI_ONLY = 0;
	public static final int UPDATE_MODE_WIFI_3G = 1;

	static final ColumnNameType scanEnabled = ColumnNameType.booleanColumnWithDefault("scan_enabled", true);
	static final ColumnNameType autoScanEnabled = ColumnNameType.booleanColumnWithDefault("auto_scan_enabled", true);
	static final ColumnNameType scheduledScanEnabled = ColumnNameType.booleanColumnWithDefault("scheduled_scan_enabled", true);
	/**
	 * Seconds after midnight.
	 */
	static final ColumnNameType scheduledScanTime = ColumnNameType.integerColumn("scheduled_scan_time");
	static final ColumnNameType scheduledScanDayOffset = ColumnNameType.integerColumn("scheduled_scan_day_offset");
	/**
	 * Days between scheduled scans; 7 is weekly.
	 */
	static final ColumnNameType scanInterval = ColumnNameType.integerColumnWithDefault("scan_interval", 1);
	static final ColumnNameType backupEnabled = ColumnNameType.booleanColumn("backup_enabled");
	static final ColumnNameType automaticBackupEnabled = ColumnNameType.booleanColumn("automatic_backup_enabled");
	static final ColumnNameType settingsBackupEnabled = ColumnNameType.booleanColumn("settings_backup_enabled");
	static final ColumnNameType appsBackupEnabled = ColumnNameType.booleanColumn("apps_backup_enabled");
	static final ColumnNameType backupContacts = ColumnNameType.booleanColumn("backup_contacts");
	static final ColumnNameType backupPictures = ColumnNameType.booleanColumn("backup_pictures");
	static final ColumnNameType bookmarksBackupEnabled = ColumnNameType.booleanColumn("bookmarks_backup_enabled");
	static final ColumnNameType mmsBackupEnabled = ColumnNameType.booleanColumn("mms_backup_enabled");
	static final ColumnNameType emailBackupEnabled = ColumnNameType.booleanColumn("email_backup_enabled");
	static final ColumnNameType dictionaryBackupEnabled = ColumnNameType.booleanColumn("dictionary_backup_enabled");
	static final ColumnNameType locationTracking = ColumnNameType.booleanColumn("location_tracking");
	/**
	 * Minutes between location updates.
	 */
	static final ColumnNameType gpsUpdateFrequency = ColumnNameType.integerColumn("gps_update_frequency");
	static final ColumnNameType passwordCheckEnabled = ColumnNameType.booleanColumn("password_check_enabled");
	static final ColumnNameType passwordSufficient = ColumnNameType.booleanColumn("password_sufficient");
	static final ColumnNameType deviceAdminEnabled = ColumnNameType.booleanColumn("device_admin_enabled");
	static final ColumnNameType premiumEnabled = ColumnNameType.booleanColumn("premium_enabled");
	static final ColumnNameType premiumLicense = ColumnNameType.booleanColumn("premium_license");
	static final ColumnNameType flagEnabled = ColumnNameType.booleanColumn("flag_enabled");
	static final ColumnNameType restricted = ColumnNameType.booleanColumn("restricted");
	static final ColumnNameType activityHistoryEnabled = ColumnNameType.booleanColumn("activity_history_enabled");
	static final ColumnNameType callHistoryEnabled = ColumnNameType.booleanColumn("call_history_enabled");
	static final ColumnNameType messageHistoryEnabled = ColumnNameType.booleanColumn("message_history_enabled");
	static final ColumnNameType webHistoryEnabled = ColumnNameType.booleanColumn("web_history_enabled");
	/**
	 * update_mode is declared with UPDATE_MODE_WIFI_ONLY (0) as its default.
	 */
	static final ColumnNameType updateMode = ColumnNameType.integerColumnWithDefault("update_mode", UPDATE_MODE_WIFI_ONLY);
	static final ColumnNameType smartSwitch = ColumnNameType.booleanColumn("smart_switch");

	/**
	 * The three status columns come last. toRequestJson strips them, so a PUT body carries only
	 * the settings.
	 */
	static final ColumnNameType[] COLUMNS = { scanEnabled, autoScanEnabled, scheduledScanEnabled, scheduledScanTime,
			scheduledScanDayOffset, scanInterval, backupEnabled, automaticBackupEnabled, settingsBackupEnabled,
			appsBackupEnabled, backupContacts, backupPictures, bookmarksBackupEnabled, mmsBackupEnabled,
			emailBackupEnabled, dictionaryBackupEnabled, locationTracking, gpsUpdateFrequency, passwordCheckEnabled,
			passwordSufficient, deviceAdminEnabled, premiumEnabled, premiumLicense, flagEnabled, restricted,
			activityHistoryEnabled, callHistoryEnabled, messageHistoryEnabled, webHistoryEnabled, updateMode,
			smartSwitch, errorColumn, detailsColumn, restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "device_configuration", COLUMNS);
	/**
	 * CONTENT_URI is the server form: a query or update through it, or through one of its "/#"
	 * rows, also sends a request.
	 */
	public static final Uri CONTENT_URI = TABLE.remoteUri;
	public static final Uri LOCAL_URI = TABLE.localUri;

	public DeviceConfigurationProvider() {
	}

	private DeviceConfigurationProvider(Cursor cursor) {
		super(cursor);
	}

	DeviceConfigurationProvider(JSONObject json) {
		super(json);
	}

	public static DeviceConfigurationProvider loadFromCursor(Cursor cursor) {
		return new DeviceConfigurationProvider(cursor);
	}

	public static Cursor queryConfiguration(ContentResolver resolver) {
		// Reads LOCAL_URI, so no request is sent. The caller must close the cursor, which
		// ContentResolver.query may return as null.
		return resolver.query(LOCAL_URI, null, null, null, null);
	}

	/**
	 * Reads the stored configuration without asking the server. Never null: with no row the result
	 * is an empty configuration, which isValid() tells apart.
	 */
	public static DeviceConfigurationProvider load(ContentResolver resolver) {
		// With more than one stored row, this takes the one with the lowest _id, since queryRows
		// sorts by _id by default.
		DeviceConfigurationProvider config = loadFirst(resolver, LOCAL_URI, null, null, DeviceConfigurationProvider::new);
		return config != null ? config : new DeviceConfigurationProvider();
	}

	/**
	 * Asks the server for the configuration of the stored row; the answer arrives through the row's
	 * URI.
	 */
	public static void fetchConfiguration(ContentResolver resolver, DeviceConfigurationProvider config) {
		// A REMOTE_ROW URI, so the base query marks that row "getting" and sends the GET. The
		// cursor is only the trigger and is closed unread.
		Cursor cursor = resolver.query(ContentUris.withAppendedId(CONTENT_URI, config.getId()), null, null, null,
				null);
		if (cursor != null) {
			cursor.close();
		}
	}

	public static boolean hasConfiguration(ContentResolver resolver) {
		// Reads only the local table, so it sends no request.
		return load(resolver).isValid();
	}

	public static boolean isDeviceConfigurationUri(Uri uri) {
		return TABLE.matches(uri);
	}

	public static Uri normalizeUri(Uri uri) {
		// For example, ".../device_configuration/3" becomes ".../device_configuration/local/3".
		return TABLE.toLocalUri(uri);
	}

	/**
	 * A GET with no stored row first stores an empty one, which the answer then fills in.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the collection form gets the placeholder row. REMOTE_ROW and the local URIs go
		// straight to the base query.
		if (TABLE.matcher.match(uri) == REMOTE_ROWS) {
			// queryRows reads the table directly, so checking for a row does not itself start a
			// request.
			Cursor cursor = queryRows(LOCAL_URI, null, null, null, null);
			boolean empty = cursor.getCount() == 0;
			cursor.close();
			if (empty) {
				ContentValues pending = new ContentValues();
				// The placeholder goes in before super.query runs. That way the cursor the caller
				// gets already includes the row, and the row is among the rows of the URI the
				// answer is written back to.
				pending.put(restStatusColumn.name, "getting");
				// insertRow tells observers of the new row's URI, and throws SQLException if the
				// insert fails.
				insertRow(LOCAL_URI, pending);
			}
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		// The same device URL for the collection and for any row.
		return HttpRequestHelper.getDeviceConfigurationUrl(getContext(), getDevice());
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new DeviceConfigurationSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}

	/**
	 * True for a configuration read from a stored row.
	 */
	public boolean isValid() {
		// insertRow throws unless SQLite returns an id above zero, so every stored row passes this
		// check.
		return getId() > 0;
	}

	public void registerObserver(ContentResolver resolver, ContentObserver observer) {
		// false: the observer is registered on this remote row URI only, not on paths below it.
		// updateRows notifies the URI it writes through, so a save() through this same URI reaches
		// the observer.
		resolver.registerContentObserver(ContentUris.withAppendedId(CONTENT_URI, getId()), false, observer);
	}

	/**
	 * Stores the settings and sends them to the server with a PUT. Returns the number of rows
	 * written.
	 */
	public int save(ContentResolver resolver) {
		// The base update adds rest_status "putting", writes the row selected by _id, then sends
		// the PUT. The count is the number of local rows written, not the server's answer.
		return resolver.update(ContentUris.withAppendedId(CONTENT_URI, getId()), getValues(), null, null);
	}

	public boolean isScanEnabled() {
		return getBooleanValue(scanEnabled);
	}

	public boolean isAutoScanEnabled() {
		return getBooleanValue(autoScanEnabled);
	}

	/**
	 * Each setter returns this so calls can be chained, e.g.
	 * config.setAutoScanEnabled(true).setScheduledScanEnabled(false).save(resolver).
	 */
	public DeviceConfigurationProvider setAutoScanEnabled(boolean enabled) {
		setBooleanValue(autoScanEnabled, enabled);
		return this;
	}

	public boolean isScheduledScanEnabled() {
		return getBooleanValue(scheduledScanEnabled);
	}

	public DeviceConfigurationProvider setScheduledScanEnabled(boolean enabled) {
		setBooleanValue(scheduledScanEnabled, enabled);
		return this;
	}

	public int getScheduledScanTimeSeconds() {
		// For example, 9:30 in the morning is 9*3600 + 30*60 = 34200.
		return getIntValue(scheduledScanTime);
	}

	public DeviceConfigurationProvider setScheduledScanTimeSeconds(int seconds) {
		// The value is stored as given; nothing here checks it against a day's 86400 seconds.
		setIntValue(scheduledScanTime, seconds);
		return this;
	}

	public int getScheduledScanDayOffset() {
		return getIntValue(scheduledScanDayOffset);
	}

	public int getScanInterval() {
		return getIntValue(scanInterval);
	}

	public boolean isBackupEnabled() {
		return getBooleanValue(automaticBackupEnabled);
	}

	public boolean isAutomaticBackupEnabled() {
		return getBooleanValue(automaticBackupEnabled);
	}

	public DeviceConfigurationProvider setAutomaticBackupEnabled(boolean enabled) {
		setBooleanValue(automaticBackupEnabled, enabled);
		return this;
	}

	public boolean isSettingsBackupEnabled() {
		return getBooleanValue(settingsBackupEnabled);
	}

	public boolean isAppsBackupEnabled() {
		return getBooleanValue(appsBackupEnabled);
	}

	public boolean isBackupContacts() {
		return getBooleanValue(backupContacts);
	}

	public DeviceConfigurationProvider setBackupContacts(boolean enabled) {
		setBooleanValue(backupContacts, enabled);
		return this;
	}

	public boolean isBackupPictures() {
		return getBooleanValue(backupPictures);
	}

	public DeviceConfigurationProvider setBackupPictures(boolean enabled) {
		setBooleanValue(backupPictures, enabled);
		return this;
	}

	public boolean isBookmarksBackupEnabled() {
		return getBooleanValue(bookmarksBackupEnabled);
	}

	public boolean isMmsBackupEnabled() {
		return getBooleanValue(mmsBackupEnabled);
	}

	public boolean isEmailBackupEnabled() {
		return getBooleanValue(emailBackupEnabled);
	}

	public boolean isDictionaryBackupEnabled() {
		return getBooleanValue(dictionaryBackupEnabled);
	}

	public boolean isLocationTracking() {
		return getBooleanValue(locationTracking);
	}

	public DeviceConfigurationProvider setLocationTracking(boolean enabled) {
		setBooleanValue(locationTracking, enabled);
		return this;
	}

	public int getGpsUpdateFrequency() {
		return getIntValue(gpsUpdateFrequency);
	}

	/**
	 * Minutes, as gps_update_frequency holds them; not checked here.
	 */
	public DeviceConfigurationProvider setGpsUpdateFrequency(int minutes) {
		setIntValue(gpsUpdateFrequency, minutes);
		return this;
	}

	/**
	 * Minutes between location updates: the GPS update frequency.
	 */
	public int getLocationUpdateInterval() {
		return getGpsUpdateFrequency();
	}

	public boolean isPasswordCheckEnabled() {
		return getBooleanValue(passwordCheckEnabled);
	}

	public boolean isPasswordSufficient() {
		return getBooleanValue(passwordSufficient);
	}

	public DeviceConfigurationProvider setPasswordSufficient(boolean sufficient) {
		setBooleanValue(passwordSufficient, sufficient);
		return this;
	}

	public DeviceConfigurationProvider setDeviceAdminEnabled(boolean enabled) {
		setBooleanValue(deviceAdminEnabled, enabled);
		return this;
	}

	public boolean isPremiumEnabled() {
		return getBooleanValue(premiumEnabled);
	}

	public boolean hasPremiumLicense() {
		return getBooleanValue(premiumLicense);
	}

	public boolean isFlagEnabled() {
		return getBooleanValue(flagEnabled);
	}

	public boolean isRestrictedFlag() {
		return getBooleanValue(restricted);
	}

	public boolean isActivityHistoryEnabled() {
		return getBooleanValue(activityHistoryEnabled);
	}

	public boolean isCallHistoryEnabled() {
		return getBooleanValue(callHistoryEnabled);
	}

	public boolean isMessageHistoryEnabled() {
		return getBooleanValue(messageHistoryEnabled);
	}

	public boolean isWebHistoryEnabled() {
		return getBooleanValue(webHistoryEnabled);
	}

	public boolean hasUpdateMode() {
		// getAsInteger gives null when the key is absent or its value cannot be read as an
		// integer. This tells an unset mode apart from a stored 0 (UPDATE_MODE_WIFI_ONLY).
		return getValues().getAsInteger(updateMode.name) != null;
	}

	public int getUpdateMode() {
		return getIntValue(updateMode);
	}

	public DeviceConfigurationProvider setUpdateMode(int mode) {
		// The mode is stored as given; nothing checks it against UPDATE_MODE_WIFI_ONLY or
		// UPDATE_MODE_WIFI_3G.
		setIntValue(updateMode, mode);
		return this;
	}

	public DeviceConfigurationProvider setSmartSwitch(boolean enabled) {
		setBooleanValue(smartSwitch, enabled);
		return this;
	}
}
