/*
 * Keeps the device record in the local device_detail table and serves it as a content provider
 * whose URIs decide whether an operation stays local or is also sent to a remote REST service.
 * Each instance is also a row model: static ColumnNameType fields define the columns, constructors
 * load a row from a Cursor, JSON or ContentValues, and getters and setters read and write column
 * values. Remote-backed URIs first mark rows with a rest status (posting, getting or putting) and
 * change the table, then hand a RESTServiceRequest built by HttpRequestHelper to a DeviceSyncTask
 * along with the target URI and this provider. Each insert clears the table first, so the table
 * holds a single row after any insert. Static helpers such as insertDevice, updateDevice,
 * getDevice and refreshDevice wrap these provider calls for app code through a ContentResolver.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.StringArrayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plays two roles: as a provider it handles the device_detail URIs, and as a value object it wraps
 * one row's column values inherited from DbBase.
 */
public final class DeviceProvider extends DbBase {
    /**
     * Read by getDeviceId, hasDevice and sendGet; a non-empty value is what hasDeviceId and
     * pushUpdate need before a remote update is sent. It is not in SYNC_COLUMNS, so it never
     * appears in an outgoing JSON body.
     */
    static final ColumnNameType deviceId = ColumnNameType.textColumn("device_id");
    static final ColumnNameType name = ColumnNameType.textColumn("name");
    static final ColumnNameType pushId = ColumnNameType.textColumn("push_id");
    static final ColumnNameType appVersion = ColumnNameType.textColumn("app_version");
    static final ColumnNameType defsVersion = ColumnNameType.textColumn("defs_version");
    static final ColumnNameType engineVersion = ColumnNameType.textColumn("engine_version");
    static final ColumnNameType bdefsVersion = ColumnNameType.textColumn("bdefs_version");
    static final ColumnNameType defsDate = ColumnNameType.textColumn("defs_date");
    static final ColumnNameType defsUpdatedAt = ColumnNameType.textColumn("defs_updated_at");
    static final ColumnNameType engineState = ColumnNameType.textColumn("engine_state");
    static final ColumnNameType licenseType = ColumnNameType.textColumn("license_type");
    static final ColumnNameType licenseExpiredAt = ColumnNameType.integerColumn("license_expired_at");
    static final ColumnNameType licenseKey = ColumnNameType.textColumn("license_key");
    /**
     * Boolean column whose inverse is isPushViaDeacon; insert on DETAIL_URI rejects values that
     * lack this key.
     */
    static final ColumnNameType pushViaGoogle = ColumnNameType.booleanColumn("push_via_google");
    static final ColumnNameType pushHostName = ColumnNameType.textColumn("push_host_name");
    static final ColumnNameType pushHostPort = ColumnNameType.integerColumn("push_host_port");
    static final ColumnNameType tickerMessage = ColumnNameType.textColumn("ticker_message");
    static final ColumnNameType tickerUrl = ColumnNameType.textColumn("ticker_url");
    static final ColumnNameType tickerPanelUrl = ColumnNameType.textColumn("ticker_panel_url");
    static final ColumnNameType tickerActionText = ColumnNameType.textColumn("ticker_action_text");
    /**
     * The only column declared with a default, which is true.
     */
    static final ColumnNameType showTicker = ColumnNameType.booleanColumnWithDefault("show_ticker", true);
    static final ColumnNameType active = ColumnNameType.booleanColumn("active");
    static final ColumnNameType lastPushMessageId = ColumnNameType.integerColumn("last_push_message_id");
    static final ColumnNameType groupId = ColumnNameType.textColumn("group_id");
    static final ColumnNameType macAddress = ColumnNameType.textColumn("mac_address");

    /**
     * Whitelist used by copyValuesOnly in update, updateRows and updateAndNotify, so keys outside
     * it, including the id column, are dropped before those writes. It also carries the inherited
     * error, details and rest status columns and is what getColumns reports.
     */
    static final ColumnNameType[] ALL_COLUMNS = { deviceId, name, pushId, appVersion, defsVersion, engineVersion,
            bdefsVersion, defsUpdatedAt, licenseType, licenseKey, licenseExpiredAt, pushViaGoogle, errorColumn,
            detailsColumn, restStatusColumn, pushHostName, pushHostPort, tickerMessage, tickerUrl, tickerPanelUrl,
            tickerActionText, showTicker, active, lastPushMessageId, defsDate, engineState, groupId, macAddress, };

    /**
     * Subset sent to the server: sendCreate and sendPut filter values to it and toJsonObject
     * serialises only these columns, so device_id, license, ticker, status and error columns are
     * never part of these request bodies.
     */
    private static final ColumnNameType[] SYNC_COLUMNS = { name, pushId, appVersion, defsVersion, defsUpdatedAt,
            licenseKey, pushViaGoogle, pushHostName, pushHostPort, groupId, macAddress, bdefsVersion, engineVersion,
            defsDate, };

    /**
     * Remote-backed collection URI: inserts, queries and updates through it also start a
     * DeviceSyncTask, and insertRecord builds its item URIs on it for local and remote inserts
     * alike.
     */
    public static final Uri DETAIL_URI = Uri.parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail");

    /**
     * Local-only variant: the same table operations with no network request.
     */
    public static final Uri LOCAL_URI = Uri
            .parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail/local");

    /**
     * Used only with an appended row id; the bare URI matches no pattern, so callers append the id
     * as updateDevice does.
     */
    public static final Uri REPLACE_URI = Uri
            .parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail/replace");

    /**
     * True for any of the five registered patterns, including item and replace URIs.
     */
    public static boolean isDeviceUri(Uri uri) {
        return URI_MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * Only the two collection patterns count; item and replace URIs are single rows.
     */
    public static boolean isListUri(Uri uri) {
        return (URI_MATCHER.match(uri) == DEVICE_DETAILS) || (URI_MATCHER.match(uri) == LOCAL_DEVICE_DETAILS);
    }

    // Maps a remote device URI to its local counterpart.
    public static Uri normalizeUri(Uri uri) {
        // Example: .../device_detail becomes LOCAL_URI and .../device_detail/replace/5 becomes
        // .../device_detail/local/5; local and unmatched URIs come back unchanged. sendExisting
        // relies on this to re-read a row without starting another remote fetch.
        switch (URI_MATCHER.match(uri)) {
        case DEVICE_DETAILS:
            uri = LOCAL_URI;
            break;
        case DEVICE_DETAIL_ID:
        case REPLACE_DEVICE_DETAILS:
            uri = ContentUris.withAppendedId(LOCAL_URI, Long.decode(uri.getLastPathSegment()));
            break;
        }
        return uri;
    }

    /**
     * Returns a new record with no column values; getDevice and fetchDevice return it in place of
     * null when no row is found.
     */
    public static DeviceProvider findCutoffTime() {
        return new DeviceProvider();
    }

    /**
     * Reads the cursor's current row, so the caller must position it first, as getDevice does with
     * moveToFirst.
     */
    public static DeviceProvider loadFromCursor(Cursor cur) {
        return new DeviceProvider(cur);
    }

    public static DeviceProvider fromJson(JSONObject json) {
        return new DeviceProvider(json);
    }

    /**
     * findCutoffTime uses this to produce an empty record.
     */
    public DeviceProvider() {

    }

    private DeviceProvider(String name) {
        setColumnText(DeviceProvider.name, name);
    }

    private DeviceProvider(String name, String groupId) {
        setColumnText(DeviceProvider.name, name);
        setColumnText(DeviceProvider.groupId, groupId);
    }

    private DeviceProvider(Cursor cur) {
        super(cur);
    }

    DeviceProvider(JSONObject json) {
        super(json);
    }

    /**
     * Used by sendCreate and sendPut to wrap values already filtered to SYNC_COLUMNS before they
     * are serialised.
     */
    private DeviceProvider(ContentValues values) {
        super(values);
    }

    @Override
    public String getTableName() {
        return "device_detail";
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected String getJsonKey() {
        return "device";
    }

    @Override
    public JSONObject toJsonObject() {
        // Serialises only SYNC_COLUMNS; app_version is one of them, which is why sendCreate,
        // sendExisting and sendPut call setAppVersion before this.
        return toJson(true, SYNC_COLUMNS);
    }

    /**
     * Returns this app's own versionName, or "Unknown" when PackageManager cannot find the
     * package; the result is sent as app_version in every create, replace and put body.
     */
    private static String getAppVersion(Context context) {
        String version = "Unknown";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // keep the default version
        }
        return version;
    }

    /**
     * Starts with NO_MATCH so unregistered paths, such as a bare replace URI, return it;
     * isDeviceUri and every switch below rely on that.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes 1 to 5 tell the remote collection, remote item, local collection, local item and
     * replace item apart in each switch.
     */
    private static final int DEVICE_DETAILS = 1;
    private static final int DEVICE_DETAIL_ID = 2;
    private static final int LOCAL_DEVICE_DETAILS = 3;
    private static final int LOCAL_DEVICE_DETAIL_ID = 4;
    private static final int REPLACE_DEVICE_DETAILS = 5;
    static {
        URI_MATCHER.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail", DEVICE_DETAILS);
        // The # wildcard matches only numeric segments, so device_detail/local is not read as an
        // item id and reaches LOCAL_DEVICE_DETAILS.
        URI_MATCHER.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/#", DEVICE_DETAIL_ID);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/local",
                LOCAL_DEVICE_DETAILS);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/local/#",
                LOCAL_DEVICE_DETAIL_ID);
        // Replace is registered only with an id, so .../replace on its own matches nothing.
        URI_MATCHER.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/replace/#",
                REPLACE_DEVICE_DETAILS);
    }

    /**
     * Maps each name in ALL_COLUMNS, plus the id column that ALL_COLUMNS leaves out, to itself.
     */
    private static final Map COLUMN_MAP;
    static {
        COLUMN_MAP = new HashMap();
        for (ColumnNameType column : ALL_COLUMNS) {
            COLUMN_MAP.put(column.name, column.name);
        }
        COLUMN_MAP.put(idColumn.name, idColumn.name);
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs report cursor.dir types, remote item and replace URIs share one item
        // type, and local URIs get the same types with a .local suffix; unmatched URIs throw.
        switch (URI_MATCHER.match(uri)) {
        case DEVICE_DETAILS:
            return "vnd.android.cursor.dir/vnd.ssd.vipre.device_detail";

        case DEVICE_DETAIL_ID:
        case REPLACE_DEVICE_DETAILS:
            return "vnd.android.item/vnd.ssd.vipre.device_detail";

        case LOCAL_DEVICE_DETAILS:
            return "vnd.android.cursor.dir/vnd.ssd.vipre.device_detail.local";

        case LOCAL_DEVICE_DETAIL_ID:
            return "vnd.android.item/vnd.ssd.vipre.device_detail.local";

        default:
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }
    }

    /**
     * Loads the stored local user and accepts it only when it has an email; otherwise it throws
     * IllegalStateException, which stops insert on DETAIL_URI and the replace branch of update
     * before any row changes.
     */
    private UserProvider requireUser() {
        UserProvider user = UserProvider.loadLocalUser(getContext().getContentResolver());
        if (user.hasEmail()) {
            return user;
        }

        throw new IllegalStateException("A User was NOT Successfully Created for the Device.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri res = null;
        // Exact equality: DETAIL_URI or LOCAL_URI with an id, a query string or any other suffix
        // falls through to the IllegalArgumentException branch.
        if (DETAIL_URI.equals(uri)) {
            // Both required keys are checked before anything else, so a rejected call leaves the
            // table untouched.
            if (!values.containsKey(name.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + name.name);
            }
            if (!values.containsKey(pushViaGoogle.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key="
                        + pushViaGoogle.name);
            }

            final UserProvider u = requireUser();
            if (!u.hasEmail()) {
                throw new IllegalStateException("A User was NOT Successfully Created for the Device.");
            }
            // Deleting every row first keeps a single device row; the delete happens before the
            // insert, so if insertRecord then throws, the table is left empty.
            deleteRows(null, null);

            // Marks the new row as posting before the sync task starts; this same map, with the
            // status added, is then passed to sendCreate, which filters it down to SYNC_COLUMNS.
            values.put(restStatusColumn.name, "posting");
            res = insertRecord(values);
            // Observers hear of the new item URI before the network request is even built.
            getContext().getContentResolver().notifyChange(res, null);

            sendCreate(u, res, values);
        } else if (LOCAL_URI.equals(uri)) {
            // An empty map is rejected; otherwise the values go in unfiltered, so keys outside
            // ALL_COLUMNS reach SQLite as given.
            if (values.size() == 0) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain any Values");
            }

            // Same clear-then-insert as the remote branch, but with no user check, no status and
            // no change notification.
            deleteRows(null, null);
            res = insertRecord(values);
        } else {
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return res;
    }

    protected Uri insertRecord(ContentValues values) {
        // SQLite insert returns -1 on failure, so any id not above zero becomes an SQLException;
        // the URI returned is built on DETAIL_URI even for local inserts.
        long id = dbHelper.getWritableDatabase().insert("device_detail", null, values);
        if (id > 0) {
            return ContentUris.withAppendedId(DETAIL_URI, id);
        }

        throw new SQLException("Failed to insert row into device_detail");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null or empty sort order is replaced by the id column, so rows come back in id order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = idColumn.name;
        }
        Cursor cur = null;

        switch (URI_MATCHER.match(uri)) {
        case LOCAL_DEVICE_DETAILS:
            cur = queryRows(projection, selection, selectionArgs, sortOrder);
            break;

        case DEVICE_DETAILS:
            // Marks the selected rows as getting, queries them so the cursor reflects that status,
            // then starts a GET to the device collection URL; the selection only narrows the local
            // rows and is not sent with the request.
            ContentValues json = new ContentValues();
            json.put(restStatusColumn.name, "getting");
            updateRows(json, selection, selectionArgs);
            cur = queryRows(projection, selection, selectionArgs, sortOrder);
            sendFetch(uri);
            break;

        case LOCAL_DEVICE_DETAIL_ID:
            cur = queryRows(projection, idColumn.name + "=?", new String[] { uri.getLastPathSegment() }, sortOrder);
            break;

        case DEVICE_DETAIL_ID:
            // Same steps for one row: mark it getting, query it by id, then sendGet reads
            // device_id from that cursor.
            json = new ContentValues();
            json.put(restStatusColumn.name, "getting");
            updateRows(json, idColumn.name + "=?", new String[] { uri.getLastPathSegment() });
            cur = queryRows(projection, idColumn.name + "=?", new String[] { uri.getLastPathSegment() }, sortOrder);
            sendGet(uri, cur);
            break;

        default:
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return cur;
    }

    protected Cursor queryRows(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query("device_detail", projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Values are filtered to ALL_COLUMNS up front, so unknown keys and the id column are
        // dropped; a null map becomes an empty one so the status put below still works.
        if (values != null) {
            values = copyValuesOnly(values, ALL_COLUMNS);
        } else {
            values = new ContentValues();
        }
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
        case LOCAL_DEVICE_DETAILS:
            count = updateAndNotify(uri, values, selection, selectionArgs);
            break;

        case DEVICE_DETAILS:
            // Here the PUT request is built before the local rows change, while the item case
            // below updates first and then sends.
            values.put(restStatusColumn.name, "putting");
            sendPut(uri, values);
            count = updateAndNotify(uri, values, selection, selectionArgs);
            break;

        case LOCAL_DEVICE_DETAIL_ID:
            count = updateAndNotify(uri, values, idColumn.name + "=?", new String[] { uri.getLastPathSegment() });
            break;

        case DEVICE_DETAIL_ID:
            values.put(restStatusColumn.name, "putting");
            count = updateAndNotify(uri, values, idColumn.name + "=?", new String[] { uri.getLastPathSegment() });
            sendPut(uri, values);
            break;

        case REPLACE_DEVICE_DETAILS:
            // Replace re-posts an existing row: the user check runs first, the row is marked
            // posting and updated, and sendExisting then reads the whole row and posts it to the
            // replace URL built from that record.
            final UserProvider u = requireUser();
            values.put(restStatusColumn.name, "posting");
            count = updateAndNotify(uri, values, idColumn.name + "=?", new String[] { uri.getLastPathSegment() });
            sendExisting(u, uri);
            break;

        default:
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return count;
    }

    protected int updateAndNotify(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Notifies on the URI the caller used, so observers of DETAIL_URI and LOCAL_URI are told
        // separately; the count is the number of rows SQLite changed.
        int c = updateRows(copyValuesOnly(values, ALL_COLUMNS), where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return c;
    }

    protected int updateRows(ContentValues values, String where, String[] whereArgs) {
        // Filtering happens here too, so paths that skip update, such as query marking rows
        // getting, are also limited to known columns; SQLiteDatabase.update rejects an empty map,
        // so an update whose keys all fall outside ALL_COLUMNS fails here.
        values = copyValuesOnly(values, ALL_COLUMNS);
        return dbHelper.getWritableDatabase().update("device_detail", values, where, whereArgs);
    }

    protected int deleteRows(String where, String[] whereArgs) {
        // A null where deletes every row, which is how insert clears the table.
        return dbHelper.getWritableDatabase().delete("device_detail", where, whereArgs);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        // Both collection URIs delete locally only, with no request even for DETAIL_URI; remote
        // item and replace URIs are not accepted here.
        switch (URI_MATCHER.match(uri)) {
        case DEVICE_DETAILS:
        case LOCAL_DEVICE_DETAILS:
            count = deleteRows(where, whereArgs);
            break;

        case LOCAL_DEVICE_DETAIL_ID:
            String path = uri.getLastPathSegment();
            // With no caller selection, the id from the URI alone picks the row.
            if (TextUtils.isEmpty(where)) {
                where = idColumn.name + "=?";
                whereArgs = new String[] { path };
            } else {
                // narrow the caller's selection to the row id from the URI
                where = "(" + where + ") AND " + idColumn.name + "=?";
                // Example: a where of "name=?" with args {"a"} on .../local/7 becomes "(name=?)
                // AND <id>=?" with args {"a","7"}. A null whereArgs yields just the id argument.
                String[] tmp = whereArgs == null ? new String[1]
                        : StringArrayUtils.copyOfLength(whereArgs, whereArgs.length + 1);
                tmp[tmp.length - 1] = path;
                whereArgs = tmp;
            }
            count = deleteRows(where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        // Observers of the given URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Goes through the resolver on LOCAL_URI with no selection, so it reads all rows in id order
     * without any network request.
     */
    public static Cursor queryDeviceDetail(ContentResolver resolver) {
        Uri uri = LOCAL_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the first local row, or an empty record when there is no row or the resolver returns
     * null; a non-null cursor is closed in every case.
     */
    public static DeviceProvider getDevice(ContentResolver resolver) {
        DeviceProvider device = null;
        Cursor cur = queryDeviceDetail(resolver);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    device = loadFromCursor(cur);
                }
            } finally {
                cur.close();
            }
        }

        return device == null ? DeviceProvider.findCutoffTime() : device;
    }

    public static DeviceProvider fetchDevice(ContentResolver resolver, DeviceProvider device) {
        DeviceProvider d = null;
        // Example: a record with id 3 queries .../device_detail/3, which hits the remote item
        // case, so the row is marked getting and a GET for its device_id starts, while this method
        // returns the row as read locally at that moment.
        Cursor cur = resolver.query(DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build(), null,
                null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    d = loadFromCursor(cur);
                }
            } finally {
                cur.close();
            }
        }

        return d == null ? DeviceProvider.findCutoffTime() : d;
    }

    /**
     * The local insert deletes every existing row and stores one that holds only the getting
     * status, so the previous device values are gone before the fetch; the DETAIL_URI query then
     * starts the collection GET, and its cursor is closed unread.
     */
    public static Uri refreshDevice(Context ctx) {
        ContentValues values = new ContentValues(1);
        values.put(DeviceProvider.restStatusColumn.name, "getting");
        ctx.getContentResolver().insert(DeviceProvider.LOCAL_URI, values);

        Cursor cur = ctx.getContentResolver().query(DeviceProvider.DETAIL_URI, null, null, null, null);
        if (cur != null) {
            cur.close();
        }
        return DeviceProvider.DETAIL_URI;
    }

    /**
     * Supplies exactly the two keys insert requires on DETAIL_URI, so the call clears the table,
     * stores the row and posts it.
     */
    public static Uri insertDevice(Context ctx, String name, boolean pushViaGoogle) {
        ContentValues json = new ContentValues(2);
        json.put(DeviceProvider.name.name, name);
        json.put(DeviceProvider.pushViaGoogle.name, pushViaGoogle);
        return ctx.getContentResolver().insert(DeviceProvider.DETAIL_URI, json);
    }

    /**
     * Adds group_id, which is in SYNC_COLUMNS and so is posted with the new device.
     */
    public static Uri insertDeviceWithGroup(Context ctx, String name, String groupId, boolean pushViaGoogle) {
        ContentValues json = new ContentValues(2);
        json.put(DeviceProvider.name.name, name);
        json.put(DeviceProvider.groupId.name, groupId);
        json.put(DeviceProvider.pushViaGoogle.name, pushViaGoogle);
        return ctx.getContentResolver().insert(DeviceProvider.DETAIL_URI, json);
    }

    public static Uri updateDevice(Context ctx, String name, String previousName, boolean pushViaGoogle) {
        Uri res = null;
        ContentResolver cr = ctx.getContentResolver();

        long id = 0;
        // Finds the local row whose name equals previousName and uses the first match's id; with
        // no match, no cursor or no id column, id stays 0 and the method returns null without
        // changing anything.
        String selection = DeviceProvider.name.name + "=?";
        String[] selectionArgs = new String[] { previousName };
        String sortOrder = null;
        Cursor cur = cr.query(DeviceProvider.LOCAL_URI, null, selection, selectionArgs, sortOrder);
        try {
            if ((cur != null) && cur.moveToFirst()) {
                int col = cur.getColumnIndex(DeviceProvider.idColumn.name);
                if (col >= 0) {
                    id = cur.getLong(col);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        if (id > 0) {
            // Example: a matched id of 4 gives .../device_detail/replace/4, and updating through
            // it marks the row posting, writes the values and posts the full row to the replace
            // URL.
            res = ContentUris.withAppendedId(DeviceProvider.REPLACE_URI, id);
            ContentValues values = new ContentValues(1);
            // An empty new name leaves the stored name as it is, while push_via_google is written
            // on every call.
            if (!TextUtils.isEmpty(name)) {
                values.put(DeviceProvider.name.name, name);
            }
            values.put(DeviceProvider.pushViaGoogle.name, pushViaGoogle);
            cr.update(res, values, null, null);
        }

        return res;
    }

    /**
     * Reads from the cursor's current position, so callers must move it to a row first; returns
     * null for an empty cursor, a cursor without columns or one lacking device_id.
     */
    public static String readDeviceId(Cursor cur) {
        String deviceId = null;
        if ((cur.getCount() > 0) && (cur.getColumnCount() > 0)) {
            int col = cur.getColumnIndex(DeviceProvider.deviceId.name);
            if (col >= 0) {
                deviceId = cur.getString(col);
            }
        }

        return deviceId;
    }

    public static String[] getNames(Cursor cur) {
        List<String> values = Lists.newArrayList();
        // Walks every row from the first, skipping null or empty names, then rewinds to the first
        // row so the caller can read the cursor again; without a name column the array is empty.
        if ((cur.getCount() > 0) && (cur.getColumnCount() > 0)) {
            int col = cur.getColumnIndex(DeviceProvider.name.name);
            if (col >= 0) {
                cur.moveToFirst();
                do {
                    if (!TextUtils.isEmpty(cur.getString(col))) {
                        values.add(cur.getString(col));
                    }
                } while (cur.moveToNext());
            }
        }

        cur.moveToFirst();
        return values.toArray(new String[values.size()]);
    }

    public static boolean hasDevice(ContentResolver cr) {
        boolean res = false;
        Cursor cur = queryDeviceDetail(cr);
        if (cur != null) {
            try {
                cur.moveToFirst();
                // True only when the first local row has a non-empty device_id; on an empty table
                // readDeviceId's count check returns null, so the result is false.
                res = !TextUtils.isEmpty(readDeviceId(cur));
            } finally {
                cur.close();
            }
        }

        return res;
    }

    /**
     * Builds the POST body from the inserted values filtered to SYNC_COLUMNS plus the current app
     * version, and gives the request, the new row's URI and this provider to a DeviceSyncTask.
     */
    private void sendCreate(UserProvider user, Uri result, ContentValues values) {
        final Context context = getContext();
        values = copyValuesOnly(values, SYNC_COLUMNS);
        DeviceProvider localDevice = new DeviceProvider(values);
        localDevice.setAppVersion(getAppVersion(context));
        JSONObject json = localDevice.toJsonObject();
        RESTServiceRequest request = HttpRequestHelper.postJson(context, HttpRequestHelper.getDeviceUrl(context),
                user, json);
        new DeviceSyncTask(request, result, this).execute2();
    }

    private void sendExisting(UserProvider user, Uri source) {
        // Calls this provider's own query with the local form of the URI, so it reads the stored
        // row without marking it getting or starting another fetch; the replace URL comes from the
        // loaded record, and the body holds its SYNC_COLUMNS values plus the app version.
        Cursor cur = query(normalizeUri(source), null, null, null, null);
        if (cur != null) {
            try {
                cur.moveToFirst();
                final Context context = getContext();
                DeviceProvider localDevice;
                localDevice = loadFromCursor(cur);
                localDevice.setAppVersion(getAppVersion(context));
                JSONObject json = localDevice.toJsonObject();
                RESTServiceRequest request = HttpRequestHelper.postJson(context,
                        HttpRequestHelper.getDeviceReplaceUrl(context, localDevice), user, json);
                new DeviceSyncTask(request, source, this).execute2();
            } finally {
                cur.close();
            }
        }
    }

    private void sendPut(Uri target, ContentValues values) {
        final Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.loadLocalUser(cr);
        // The resource URL comes from the current local device record read through the resolver,
        // not from the target URI, while the body holds only the given SYNC_COLUMNS values and the
        // app version, so the putting status set by update is not sent.
        DeviceProvider device = getDevice(cr);
        String url = HttpRequestHelper.getDeviceResourceUrl(context, device);
        values = copyValuesOnly(values, SYNC_COLUMNS);
        DeviceProvider localDevice = new DeviceProvider(values);
        localDevice.setAppVersion(getAppVersion(context));
        RESTServiceRequest request = HttpRequestHelper.putJson(context, url, user, localDevice.toJsonObject());
        new DeviceSyncTask(request, target, this).execute2();
    }

    /**
     * Expects the rows to carry a device_id column; an empty cursor sends nothing. The cursor is
     * left on its first row for the caller.
     */
    private void sendGet(Uri target, Cursor cur) {
        final Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.loadLocalUser(cr);

        if (!cur.moveToFirst()) {
            return;
        }
        String deviceId = cur.getString(cur.getColumnIndex(DeviceProvider.deviceId.name));
        // The request goes to the sub URL for the row's device_id, not to the numeric row id in
        // the URI, which is only passed on as the sync target.
        RESTServiceRequest request = HttpRequestHelper.get(context,
                HttpRequestHelper.getDeviceSubUrl(context, deviceId), user);
        new DeviceSyncTask(request, target, this).execute2();
    }

    private void sendFetch(Uri target) {
        final Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.loadLocalUser(cr);

        // The collection GET uses the local user and no selection; the target URI is only what the
        // DeviceSyncTask receives.
        RESTServiceRequest request = HttpRequestHelper.get(context, HttpRequestHelper.getDeviceUrl(context), user);
        new DeviceSyncTask(request, target, this).execute2();
    }

    public boolean isPremium() {
        // Case-insensitive, so "Premium" also counts; a null license type gives false.
        return "premium".equalsIgnoreCase(getLicenseType());
    }

    public boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    public String getDeviceId() {
        return getStringValue(deviceId);
    }

    public String getName() {
        return getStringValue(name);
    }

    public DeviceProvider setName(String name) {
        setColumnText(DeviceProvider.name, name);
        return this;
    }

    public String getPushId() {
        return getStringValue(pushId);
    }

    public DeviceProvider setPushId(String pushId) {
        setColumnText(DeviceProvider.pushId, pushId);
        return this;
    }

    public String getAppVersion() {
        return getStringValue(appVersion);
    }

    public DeviceProvider setAppVersion(String appVersion) {
        setColumnText(DeviceProvider.appVersion, appVersion);
        return this;
    }

    public String getDefsVersion() {
        return getStringValue(defsVersion);
    }

    public String getEngineVersion() {
        return getStringValue(engineVersion);
    }

    public DeviceProvider setEngineVersion(String value) {
        setColumnText(DeviceProvider.engineVersion, value);
        return this;
    }

    public String getBdefsVersion() {
        return getStringValue(bdefsVersion);
    }

    public DeviceProvider setBdefsVersion(String value) {
        setColumnText(DeviceProvider.bdefsVersion, value);
        return this;
    }

    public DeviceProvider setDefsUpdatedAt(String value) {
        setColumnText(defsUpdatedAt, value);
        return this;
    }

    public String getLicenseType() {
        return getStringValue(licenseType);
    }

    public boolean isPushViaDeacon() {
        return !getBooleanValue(pushViaGoogle);
    }

    public String getPushHostName() {
        return getStringValue(pushHostName);
    }

    public int getPushHostPort() {
        return getIntValue(pushHostPort);
    }

    public String getTickerMessage() {
        return getStringValue(tickerMessage);
    }

    public String getTickerUrl() {
        return getStringValue(tickerUrl);
    }

    public String getTickerPanelUrl() {
        return getStringValue(tickerPanelUrl);
    }

    public String getTickerActionText() {
        return getStringValue(tickerActionText);
    }

    public boolean isShowTicker() {
        return getBooleanValue(showTicker);
    }

    public DeviceProvider setShowTicker(boolean showTicker) {
        setBooleanValue(DeviceProvider.showTicker, showTicker);
        return this;
    }

    public DeviceProvider clearTicker() {
        // Only ticker_message is cleared, by its raw column name; the ticker URL, panel URL and
        // action text stay as they are.
        setTextValue(tickerMessage.name, null);
        return this;
    }

    public int getLastPushMessageId() {
        return getIntValue(lastPushMessageId);
    }

    public DeviceProvider setLastPushMessageId(int lastPushMessageId) {
        setIntValue(DeviceProvider.lastPushMessageId, lastPushMessageId);
        return this;
    }

    public String getDefsDate() {
        return getStringValue(defsDate);
    }

    public DeviceProvider setDefsDate(String value) {
        setColumnText(DeviceProvider.defsDate, value);
        return this;
    }

    public int pushUpdate(ContentResolver cr) {
        // Without a device_id it does nothing and returns 0; otherwise it updates DETAIL_URI plus
        // the row id through the resolver, which hits the remote item case, so the values are
        // filtered to ALL_COLUMNS and written locally, their SYNC_COLUMNS part is sent as a PUT,
        // and the updated row count is returned.
        return hasDeviceId() ? cr.update(DeviceProvider.DETAIL_URI.buildUpon()
                .appendPath(Long.toString(getId())).build(), getValues(), null, null) : 0;
    }
}
