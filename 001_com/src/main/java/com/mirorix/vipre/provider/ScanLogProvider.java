/*
 * Defines the scan log table's columns and wraps one row of it as a record. create fills a new
 * record from one scanned file's values, fromCursor wraps a row read back through a Cursor, and
 * the getters read the columns back out. The table and its URI are built from the shared column
 * list, and the base class purges rows by the column that getPurgeColumn names.
 */
package com.mirorix.vipre.provider;

import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;

/**
 * The scan log: one row per scanned file with the threat found in it, kept on the device only
 * (CONTENT_URI) and purged down to the newest rows by scan time.
 */
public final class ScanLogProvider extends RemoteTableProvider {
	/**
	 * Together with "scan_log" this builds TABLE, and CONTENT_URI is taken from TABLE, so changing
	 * it changes the URI that clients query.
	 */
	private static final String AUTHORITY = "com.mirorix.vipre.provider.scanLogProvider";

	/**
	 * A column's type decides which accessors pair with it: long columns use setLongValue and
	 * getLongValue, text columns use setColumnText and getStringValue, and integer columns use
	 * setIntValue and getIntValue, as create and the getters show.
	 */
	static final ColumnNameType scanId = ColumnNameType.longColumn("scan_id");
	static final ColumnNameType path = ColumnNameType.textColumn("path");
	static final ColumnNameType scannedAt = ColumnNameType.longColumn("scanned_at");
	static final ColumnNameType threatId = ColumnNameType.integerColumn("threat_id");
	static final ColumnNameType threatRiskFlags = ColumnNameType.integerColumn("threat_risk_flags");
	static final ColumnNameType threatName = ColumnNameType.textColumn("threat_name");
	static final ColumnNameType threatType = ColumnNameType.textColumn("threat_type");
	static final ColumnNameType threatLevel = ColumnNameType.textColumn("threat_level");
	static final ColumnNameType engineVersion = ColumnNameType.textColumn("engine_version");

	/**
	 * These columns make up the table. Unlike the server-synced tables, the list has no
	 * errorColumn, detailsColumn or restStatusColumn.
	 */
	static final ColumnNameType[] COLUMNS = { scanId, path, scannedAt, threatId, threatRiskFlags, threatName,
			threatType, threatLevel, engineVersion };
	static final Table TABLE = new Table(AUTHORITY, "scan_log", COLUMNS);
	/**
	 * Only the local URI is exposed, and the class overrides neither getRemoteUrl nor newSyncTask.
	 */
	public static final Uri CONTENT_URI = TABLE.localUri;

	public ScanLogProvider() {
	}

	/**
	 * Reached only through fromCursor.
	 */
	private ScanLogProvider(Cursor cursor) {
		super(cursor);
	}

	/**
	 * A record with no values, for table-wide work such as purgeOldRows.
	 */
	public static ScanLogProvider getInstance() {
		return new ScanLogProvider();
	}

	public static ScanLogProvider create(long scanId, String path, long scannedAt, int threatId, int threatRiskFlags,
			String threatName, String threatType, String threatLevel, String engineVersion) {
		// The record starts empty, so any column not set below stays unset.
		ScanLogProvider entry = new ScanLogProvider();
		entry.setLongValue(ScanLogProvider.scanId, scanId);
		entry.setColumnText(ScanLogProvider.path, path);
		entry.setLongValue(ScanLogProvider.scannedAt, scannedAt);
		entry.setIntValue(ScanLogProvider.threatId, threatId);
		entry.setIntValue(ScanLogProvider.threatRiskFlags, threatRiskFlags);
		entry.setColumnText(ScanLogProvider.threatName, threatName);
		entry.setColumnText(ScanLogProvider.threatType, threatType);
		entry.setColumnText(ScanLogProvider.threatLevel, threatLevel);
		entry.setColumnText(ScanLogProvider.engineVersion, engineVersion);
		return entry;
	}

	/**
	 * The record comes from the cursor's row through the private Cursor constructor, and the
	 * caller chooses which row by positioning the cursor.
	 */
	public static ScanLogProvider fromCursor(Cursor cursor) {
		return new ScanLogProvider(cursor);
	}

	public long getScanId() {
		return getLongValue(scanId);
	}

	public String getPath() {
		return getStringValue(path);
	}

	public long getScannedAt() {
		return getLongValue(scannedAt);
	}

	public int getThreatId() {
		return getIntValue(threatId);
	}

	public String getThreatName() {
		return getStringValue(threatName);
	}

	public String getThreatType() {
		return getStringValue(threatType);
	}

	public String getThreatLevel() {
		return getStringValue(threatLevel);
	}

	public String getEngineVersion() {
		return getStringValue(engineVersion);
	}

	/**
	 * Purging orders rows by scanned_at. For example, with rows scanned at 100, 200 and 300, a
	 * purge that keeps two rows drops the one at 100.
	 */
	@Override
	protected ColumnNameType getPurgeColumn() {
		return scannedAt;
	}

	/**
	 * Hands the base class this table's definition, which supplies its columns and URIs.
	 */
	@Override
	Table getTable() {
		return TABLE;
	}
}
