/*
 * Records one scan's results in the scandetails table: counts of scanned and infected files and
 * packages, timestamp, engine and definition versions, scan id, scan type and whether it was
 * canceled. Static helpers load the newest row, a row by scan id, or an ordered cursor through
 * QueryBuilder on the shared DatabaseHelper handle, and count completed scans with a compiled
 * statement. countScannedItems works outside the database, walking external storage and asking
 * PackageManager for installed packages according to the scan type.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.mirorix.vipre.utils.DebugLog;
import com.mirorix.vipre.utils.DeviceUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ScanDetails extends DbBase {

    private static final ColumnNameType filesScannedColumn = ColumnNameType.longColumn("files_scanned");
    private static final ColumnNameType packagesScannedColumn = ColumnNameType.longColumn("packages_scanned");
    private static final ColumnNameType packagesMalwareColumn = ColumnNameType.longColumn("packages_malware");
    private static final ColumnNameType fileMalwareColumn = ColumnNameType.longColumn("file_malware");
    private static final ColumnNameType timestampColumn = ColumnNameType.longColumn("timestamp");
    private static final ColumnNameType engineVersionColumn = ColumnNameType.longColumn("engine_version");
    private static final ColumnNameType bdefsVersionColumn = ColumnNameType.textColumn("bdefs_version");
    private static final ColumnNameType engineDateColumn = ColumnNameType.textColumn("engine_date");
    private static final ColumnNameType scanCanceledColumn = ColumnNameType.booleanColumnWithDefault("scan_canceled", false);

    /**
     * scan_canceled defaults to false and scan_type to 1; isFirstScanCompleted2 and
     * countScannedItems both branch on scan_type values 1 and 3.
     */
    private static final ColumnNameType scanTypeColumn = ColumnNameType.integerColumnWithDefault("scan_type", 1);

    /**
     * Sorts by timestamp with direction code 1 and limit 1, returning that single row, or null
     * when the table is empty.
     */
    public static ScanDetails getLatest(Context context) {
        ScanDetails result = null;
        Cursor cur = QueryBuilder.forTable(TABLE_NAME, DatabaseHelper.getInstance(context).getDatabase())
                .orderBy(timestampColumn, 1)
                .setLimit(1)
                .query();

        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    result = ScanDetails.loadFromCursor(cur);
                }
            } finally {
                cur.close();
            }
        }
        return result;
    }

    private static final String TAG = "com.mirorix.vipre.db.ScanDetails";
    static final ColumnNameType scanIdColumn = ColumnNameType.longColumn("scan_id");
    static final ColumnNameType[] allColumns = {
            filesScannedColumn, packagesScannedColumn, packagesMalwareColumn, fileMalwareColumn,
            timestampColumn, engineVersionColumn, bdefsVersionColumn, scanIdColumn,
            engineDateColumn, scanCanceledColumn, scanTypeColumn
    };

    /**
     * scanId is bound as a selection argument; if several rows share it, the first in timestamp
     * order wins, and null means none matched.
     */
    public static ScanDetails getByScanId(Context context, long scanId) {
        DebugLog.debug(TAG, "getScanDetailsWithScanId() - Scan ID = " + scanId);

        ScanDetails result = null;
        String selection = String.format("%s=?", scanIdColumn.name);
        String[] whereArgs = new String[]{String.valueOf(scanId)};
        Cursor cur = QueryBuilder.forTable(TABLE_NAME, DatabaseHelper.getInstance(context).getDatabase())
                .setSelection(selection, whereArgs)
                .orderBy(timestampColumn, 1)
                .query();
        if (cur != null) {
            try {
                // A fresh cursor sits before the first row, so one moveToNext reaches row 0.
                if (cur.moveToNext()) {
                    result = loadFromCursor(cur);
                }
            } finally {
                cur.close();
            }
        }
        return result;

    }

    /**
     * orderBy is passed to QueryBuilder unchanged; the caller owns the cursor and must close it.
     */
    public static Cursor queryFrom(Context context, int orderBy) {
        return QueryBuilder.forTable(TABLE_NAME, DatabaseHelper.getInstance(context).getDatabase())
                .orderBy(timestampColumn, orderBy)
                .query();
    }

    /**
     * True when any row is not canceled and has scan_type 1 or 3; for example rows (canceled, type
     * 1) and (not canceled, type 2) give count 0, so false.
     */
    public static boolean isFirstScanCompleted2(Context context) {
        // query returns single count
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // ORDER BY has no effect on the single count() row.
        String sqlStatement = String
                .format("SELECT count() FROM %s WHERE %s = 0 AND (%s = 1 OR %s = 3) ORDER BY %s DESC",
                        ScanDetails.TABLE_NAME, ScanDetails.scanCanceledColumn.name,
                        ScanDetails.scanTypeColumn.name, ScanDetails.scanTypeColumn.name,
                        ScanDetails.timestampColumn.name);
        DebugLog.debug("com.mirorix.vipre.db.ScanDetails", "isFirstScanCompleted() - SQL: " + sqlStatement);

        SQLiteStatement statement = dbHelper.getDatabase().compileStatement(
                sqlStatement);
        try {
            long count = statement.simpleQueryForLong();
            return (count > 0);
        } catch (SQLiteDoneException ex) {
            return false;
        } finally {
            // The compiled statement is closed on every path, including the exception cases.
            statement.close();
        }
    }

    /**
     * Package-private so DatabaseHelper can return an empty instance when no row matches.
     */
    ScanDetails() {
    }

    /**
     * Creates an unsaved row carrying only the scan id; other columns are left to the setters.
     */
    public static ScanDetails newWithScanId(long scanId) {
        return new ScanDetails(scanId);
    }

    public static ScanDetails loadFromCursor(Cursor cursor) {
        return new ScanDetails(cursor);
    }

    private ScanDetails(Cursor cursor) {
        super(cursor);
    }

    private ScanDetails(long scanId) {
        setValue(scanIdColumn, scanId);
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return allColumns;
    }

    @Override
    protected ColumnNameType getPurgeColumn() {
        // Supplies timestamp as the purge column for DbBase.
        return timestampColumn;
    }

    public long getFilesScanned() {
        return getLongValue(filesScannedColumn);
    }

    public ScanDetails setPackagesScanned(long packagesScanned) {
        setValue(packagesScannedColumn, packagesScanned);
        return this;
    }

    public long getPackagesScanned() {
        return getLongValue(packagesScannedColumn);
    }

    public ScanDetails setPackagesMalware(long packagesMalware) {
        setValue(packagesMalwareColumn, packagesMalware);
        return this;
    }

    public long getPackagesMalware() {
        return getLongValue(packagesMalwareColumn);
    }

    public long getFileMalware() {
        return getLongValue(fileMalwareColumn);
    }

    /**
     * Type 3 counts only installed packages, type 1 counts files plus packages, and any other type
     * counts only files; files are counted only when external storage is mounted. Example: type 1,
     * mounted, 200 files and 50 packages gives 250; unmounted gives 50.
     */
    public long countScannedItems(Context context) {
        long result = 0;
        if (DeviceUtils.isExternalStorageMounted()) {
            if (getScanType() != 3) {
                result += countLocalFiles();
            }
        }
        if (getScanType() == 1 ||
                getScanType() == 3) {
            final PackageManager pm = context.getPackageManager();
            // Flags 0 ask PackageManager for basic package info, used here only for the list size.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            result += packages.size();
        }
        return result;
    }

    /**
     * Breadth-first walk from the external storage root, queueing directories and counting every
     * other entry as a file.
     */
    private int countLocalFiles() {
        Queue<File> queue = new LinkedList<File>();
        queue.add(DeviceUtils.getExternalStorageDir());
        int result = 0;
        while (!queue.isEmpty()) {
            File sdCardDir = queue.remove();

            String[] files = sdCardDir.list();
            // list() returns null for unreadable or non-directory paths; those, like empty
            // folders, add nothing.
            if (files != null && files.length > 0) {
                for (String file : files) {
                    File newFile = new File(sdCardDir.getAbsolutePath(), file);
                    // Directories go back on the queue, so nested folders are visited level by
                    // level.
                    if (newFile.isDirectory()) {
                        queue.add(newFile);
                    } else {
                        ++result;
                    }
                }
            }
        }
        return result;
    }

    public long getTimestamp() {
        return getLongValue(timestampColumn);
    }

    /**
     * Get a human-readable date string
     */
    public String getTimestampString() {
        // Renders the timestamp millis in the default locale's medium date and time style.
        Date date = new Date();
        long ts = getLongValue(timestampColumn);
        date.setTime(ts);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    public ScanDetails setTimestamp(long timestamp) {
        setValue(timestampColumn, timestamp);
        return this;
    }

    public long getEngineVersion() {
        return getLongValue(engineVersionColumn);
    }

    public ScanDetails setBdefsVersion(String bdefsVersion) {
        setValue(bdefsVersionColumn, bdefsVersion);
        return this;
    }

    public String getBdefsVersion() {
        return getStringValue(bdefsVersionColumn);
    }

    /**
     * True when the package or the file malware count is above zero; for example 0 packages and 2
     * files gives true.
     */
    public boolean hasMalware() {
        return getLongValue(packagesMalwareColumn) > 0 || getLongValue(fileMalwareColumn) > 0;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScanDetails");
        sb.append('}');
        return sb.toString();
    }

    public ScanDetails setEngineDate(long engineDate) {
        setValue(engineDateColumn, engineDate);
        return this;
    }

    public long getEngineDate() {
        return getLongValue(engineDateColumn);
    }

    public ScanDetails setScanType(int scanType) {
        setValue(scanTypeColumn, scanType);
        return this;
    }

    public int getScanType() {
        return getIntValue(scanTypeColumn);
    }

    public ScanDetails setScanCanceled(boolean scanCanceled) {
        setValue(scanCanceledColumn, scanCanceled);
        return this;
    }

    public boolean isScanCanceled() {
        return getBooleanValue(scanCanceledColumn);
    }

    /**
     * Reads the engine date as epoch millis and formats it the same way as getTimestampString.
     */
    public String getEngineDateString() {
        Date date = new Date();
        long ts = getLongValue(engineDateColumn);
        date.setTime(ts);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    public long getScanId() {
        return getLongValue(scanIdColumn);
    }

    public static final String TABLE_NAME = "scandetails";


}
