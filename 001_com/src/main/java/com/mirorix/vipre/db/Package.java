/*
 * Maps rows of the package table, one per detected item with its path, owning event, threat
 * details, selection and removal state, and a crc32 used for whitelisting. Instances are built
 * from constructor arguments or from a cursor, and static helpers load rows by id, mark items
 * removed by path, set whitelist state by crc32 and run raw queries through the shared
 * DatabaseHelper. queryLatestPackages keeps the newest row per absolute path and drops removed or
 * whitelisted ones; the count and whitelist helpers close their own cursors, while the query
 * methods leave closing to the caller.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Package extends DbBase {
    static final ColumnNameType tsColumn = ColumnNameType.textColumn("ts");
    static final ColumnNameType packageColumn = ColumnNameType.textColumn("package");
    static final ColumnNameType eventIdColumn = ColumnNameType.longColumn("event_id");
    /**
     * Public, unlike the other columns; DatabaseHelper orders event queries by it ascending.
     */
    public static final ColumnNameType friendlyNameColumn = ColumnNameType.labelColumn("friendly_name");
    static final ColumnNameType digestColumn = ColumnNameType.textColumn("digest");

    static final ColumnNameType itemTypeColumn = ColumnNameType.integerColumn("item_type");
    static final ColumnNameType absolutePathColumn = ColumnNameType.textColumn("absolute_path");
    /**
     * selected defaults to true and removed to false in the schema; the full constructor also sets
     * both values explicitly.
     */
    static final ColumnNameType selectedColumn = ColumnNameType.booleanColumnWithDefault("selected", true);
    static final ColumnNameType removedColumn = ColumnNameType.booleanColumnWithDefault("removed", false);
    static final ColumnNameType removedDateColumn = ColumnNameType.textColumn("removed_date");

    //Threat Info
    static final ColumnNameType threatIdColumn = ColumnNameType.integerColumnWithDefault("threat_id", 0);
    static final ColumnNameType threatNameColumn = ColumnNameType.textColumn("threat_name");
    static final ColumnNameType threatLevelColumn = ColumnNameType.textColumn("threat_level");
    static final ColumnNameType threatTypeColumn = ColumnNameType.textColumn("threat_type");
    static final ColumnNameType threatRiskFlagsColumn = ColumnNameType.integerColumn("threat_risk_flags");

    //crc32 for white listing
    static final ColumnNameType crc32Column = ColumnNameType.longColumnWithDefault("crc32", 0);

    //Whitelist status
    static final ColumnNameType whiteListedColumn = ColumnNameType.booleanColumnWithDefault("white_listed", false);

    static final ColumnNameType[] allColumns = {
            tsColumn, packageColumn, eventIdColumn, friendlyNameColumn, digestColumn,
            itemTypeColumn, absolutePathColumn, selectedColumn, removedColumn, removedDateColumn,
            threatIdColumn, threatNameColumn, threatLevelColumn, threatTypeColumn, threatRiskFlagsColumn,
            crc32Column, whiteListedColumn
    };

    public Package() {
    }

    /**
     * Returns a Package holding only the given id, which DatabaseHelper uses as the key for its id
     * filter; no delete runs here.
     */
    public static Package deleteRowsBefore(long which) {
        return new Package(which);
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return allColumns;
    }

    public Package(String packageName, String friendlyName, String timestamp, long eventId, int itemType,
                   String item, String threatName, String threatLevel, String threatType, int threatId) {
        // Chains with id -1, which leaves idColumn unset for a new row.
        this(-1, packageName, friendlyName, timestamp, eventId, itemType,
                item, threatName, threatLevel, threatType, threatId);
    }

    public Package(long id, String packageName, String friendlyName, String timestamp, long eventId, int itemType,
            String item, String threatName, String threatLevel, String threatType, int threatId) {
        if (id != -1) {
            setValue(idColumn, id);
        }
        setValue(packageColumn, packageName);
        setValue(friendlyNameColumn, friendlyName);
        setValue(tsColumn, timestamp);
        setValue(eventIdColumn, eventId);
        setValue(itemTypeColumn, itemType);
        setValue(absolutePathColumn, item);
        setValue(selectedColumn, true);
        setValue(removedColumn, false);

        setValue(threatNameColumn, threatName);
        setValue(threatLevelColumn, threatLevel);
        setValue(threatTypeColumn, threatType);
        setValue(threatIdColumn, threatId);

        // A new item starts with crc32 0 and not whitelisted, so setCrc32 must be called before
        // the static setWhiteListed can match it.
        setValue(crc32Column, 0);
        setValue(whiteListedColumn, false);
    }

    private Package(long id) {
        setValue(idColumn, id);
    }

    public static Package loadFromCursor(Cursor cursor) {
        return new Package(cursor);
    }

    protected Package(Cursor cursor) {
        super(cursor);
    }

    /**
     * Looks up by id on the shared handle and returns the first row, or null when there is no row
     * or no cursor.
     */
    public static Package load(Context context, long id) {
        final Package result;
        WhereClause where = WhereClause.equalTo(idColumn, id);
        Cursor cur = QueryBuilder.forTable(TABLE_NAME, DatabaseHelper.getInstance(context).getDatabase())
                .setFilter(where)
                .query();
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    result = loadFromCursor(cur);
                } else {
                    result = null;
                }
            } finally {
                cur.close();
            }
        } else {
            result = null;
        }
        return result;
    }


    /**
     * Updates every row with this absolute path, across all events, setting removed to 1 and
     * recording the time; both values are bound as arguments.
     */
    public static void markRemoved(Context context, String item, String time) {
        String sql = "UPDATE " + TABLE_NAME + " SET " +
                removedColumn.name + " = 1, " + removedDateColumn.name + " = ?" +
                " WHERE " + absolutePathColumn.name + " = ?";
        DatabaseHelper.getInstance(context).getDatabase().execSQL(sql, new Object[]{time, item});
    }

    /**
     * Same as markRemoved but writes 99 into removed; because queryLatestPackages keeps only
     * removed = 0, either marking hides the path.
     */
    public static void markRemovedAndFlagged(Context context, String item, String time) {
        String sql = "UPDATE " + TABLE_NAME + " SET " +
                removedColumn.name + " = 99, " + removedDateColumn.name + " = ?" +
                " WHERE " + absolutePathColumn.name + " = ?";
        DatabaseHelper.getInstance(context).getDatabase().execSQL(sql, new Object[]{time, item});
    }

    public static Cursor queryLatestPackages(Context context) {
        final StringBuffer sql = new StringBuffer();
        // The inner query groups rows by absolute_path and, under SQLite's bare-column rule for
        // MAX, keeps the row with the highest event_id, exposing that value as latest_ts. Example:
        // /a.apk seen in events 3 and 5 yields the event 5 row.
        sql.append("SELECT * FROM ").append(String.format("(SELECT *, MAX(%s) as \"latest_ts\" FROM %s GROUP BY %s) ", eventIdColumn.name, TABLE_NAME, absolutePathColumn.name));
        // Filtering after grouping means a path whose latest row is removed or whitelisted
        // disappears even when an older row is not.
        sql.append(String.format("WHERE %s = 0 AND %s = 0", removedColumn.name, whiteListedColumn.name));

        // Uses the helper's readable database rather than the shared handle; the caller must close
        // the returned cursor.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);

        return cursor;
    }

    public static int countLatestPackages(Context context) {
        int count = 0;
        Cursor cursor = queryLatestPackages(context);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static void setWhiteListed(Context context, long crc, boolean isWhiteListed) {
        // A crc of 0 is skipped, because every row that never got a crc holds 0 and all of them
        // would be updated together.
        if (crc != 0) {
            // Every row sharing the crc, across all paths and events, receives the same flag.
            String sql = "UPDATE " + TABLE_NAME + " SET " +
                    whiteListedColumn.name + " = " + (isWhiteListed ? "1" : "0") + " WHERE " +
                    crc32Column.name + " = " + Long.toString(crc);
            DatabaseHelper.getInstance(context).getDatabase().execSQL(sql);
        }
    }

    public static Cursor queryWhiteListed(Context context) {
        // Keeps white_listed rows and groups them by crc32, giving one row per distinct crc; the
        // inner ORDER BY on removed runs before grouping.
        String sql = String.format("SELECT * FROM (SELECT * FROM %s WHERE %s = 1 ORDER BY %s DESC) GROUP BY %s",
                TABLE_NAME, whiteListedColumn.name, removedColumn.name, crc32Column.name);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    /**
     * True when at least one whitelisted crc exists; the cursor is closed before returning.
     */
    public static boolean hasWhiteListed(Context context) {
        Cursor cursor = queryWhiteListed(context);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns a raw list of Long crc32 values, one per grouped whitelisted row rather than row
     * ids; empty when the cursor is null or has no rows.
     */
    public static List getWhiteListedIds(Context context) {
        List<Long> whiteListedIds = new ArrayList<Long>();
        Cursor cursor = queryWhiteListed(context);
        if (cursor == null) {
            return whiteListedIds;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each row is loaded as a full Package only to read its crc32.
                    Package packageInfo = Package.loadFromCursor(cursor);
                    long crc = packageInfo.getCrc32();
                    whiteListedIds.add(new Long(crc));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return whiteListedIds;
    }


    public String getPackageName() {
        return getStringValue(packageColumn);
    }

    public String getTimestamp() {
        return getStringValue(tsColumn);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public long getEventId() {
        return getLongValue(eventIdColumn);
    }

    public String getFriendlyName() {
        return getStringValue(friendlyNameColumn);
    }

    public int getItemType() {
        return getIntValue(itemTypeColumn);
    }

    public long getCrc32() {
        return getLongValue(crc32Column);
    }

    public Package setCrc32(long crc32) {
        setValue(crc32Column, crc32);
        return this;
    }

    public Package setWhiteListed(boolean whiteListed) {
        setValue(whiteListedColumn, whiteListed);
        return this;
    }

    public boolean isWhiteListed() {
        return getBooleanValue(whiteListedColumn);
    }

    public String getAbsolutePath() {
        return getStringValue(absolutePathColumn);
    }

    public boolean isSelected() {
        return getBooleanValue(selectedColumn);
    }

    public Package setSelected(boolean selected) {
        setValue(selectedColumn, selected);
        return this;
    }

    /**
     * Reads removed through DbBase's boolean conversion; rows marked by markRemovedAndFlagged hold
     * 99 there.
     */
    public boolean isRemoved() {
        return getBooleanValue(removedColumn);
    }

    public Package setRemoved(boolean removed) {
        setValue(removedColumn, removed);
        return this;
    }

    public String getRemovedDate() {
        return getStringValue(removedDateColumn);
    }

    public Package setRemovedDate(String removedDate) {
        setValue(removedDateColumn, removedDate);
        return this;
    }

    public int getThreatId() {
        return getIntValue(threatIdColumn);
    }

    public String getThreatName() {
        return getStringValue(threatNameColumn);
    }

    public String getThreatLevel() {
        return getStringValue(threatLevelColumn);
    }

    public String getThreatType() {
        return getStringValue(threatTypeColumn);
    }

    static final String TABLE_NAME = "package";
}
