/*
 * Serves the user_detail table as a content provider and also acts as a value object for one user
 * row. URIs without "Local" are synced. An insert through CONTENT_URI, SIGNUP_KEY_CONTENT_URI or
 * TOKEN_CONTENT_URI clears the table, stores one row marked "posting" and starts a UserSyncTask. A
 * query marks the first matching row "getting" and starts a GET, and an update by id marks the row
 * "putting" and sends the name with a PUT. "Local" URIs read and write the table with no network
 * traffic, and the static readers use them to fetch the stored user.
 */
package com.mirorix.vipre.provider;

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

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A content provider for the user's details. 
 */
public final class UserProvider extends DbBase {
    private static final String TAG = UserProvider.class.getCanonicalName();    
    private static final String SCHEME = "content://";
    private static final String AUTHORITY = "com.mirorix.vipre.provider.userProvider";
    private static final String table = "user_detail";
    private static final String basepath = table;
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + '/' + basepath);
    public static final Uri LOCAL_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + '/' + basepath + "/Local");
    public static final Uri TOKEN_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + '/' + basepath + "/token");
    public static final Uri SIGNUP_KEY_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + '/' + basepath + "/signupkey");
    private static final String JSON_KEY = "user";

    // Create the constants used to differentiate between the different URI
    // requests.
    private static final int BASE_VALUE = 1;
    private static final int ID_VALUE = 2;
	private static final int LOCAL_VALUE = 3;
	private static final int LOCAL_ID_VALUE = 4;
	private static final int TOKEN_VALUE = 5;

    // Maps the user detail URIs (remote, local and token, with an optional
    // trailing '/[rowID]') to the constants above.
    private static final UriMatcher URI_MATCHER;
    static {
        // The signupkey path is not registered, so match() never recognises
        // SIGNUP_KEY_CONTENT_URI. insert() detects it by comparing Uris directly, while query,
        // update, delete and getType reject it.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, basepath, BASE_VALUE);
        URI_MATCHER.addURI(AUTHORITY, basepath + "/#", ID_VALUE);
        URI_MATCHER.addURI(AUTHORITY, basepath + "/Local", LOCAL_VALUE);
        URI_MATCHER.addURI(AUTHORITY, basepath + "/Local/#", LOCAL_ID_VALUE);
        URI_MATCHER.addURI(AUTHORITY, basepath + "/token", TOKEN_VALUE);
    }

    static final ColumnNameType USER_ID = ColumnNameType.textColumn("user_id");
    static final ColumnNameType EMAIL = ColumnNameType.textColumn("email");
    static final ColumnNameType RECEIVE_EMAILS = ColumnNameType.booleanColumn("receive_emails");
    static final ColumnNameType ENCRYPTED_PASSWORD = ColumnNameType.textColumn("encrypted_password");
    static final ColumnNameType ACCESS_TOKEN = ColumnNameType.textColumn("access_token");
    static final ColumnNameType ACCESS_TOKEN_EXPIRES_AT = ColumnNameType.textColumn("access_token_expires_at");
    static final ColumnNameType SPURS_SITE_ID = ColumnNameType.textColumn("spurs_site_id");
    static final ColumnNameType CREATED_AT = ColumnNameType.integerColumn("created_at");
    static final ColumnNameType UPDATED_AT = ColumnNameType.integerColumn("updated_at");
    static final ColumnNameType GROUP_ID = ColumnNameType.textColumn("group_id");
    static final ColumnNameType NAME = ColumnNameType.textColumn("name");
    /**
     * PASSWORD, HTTP_REQUEST_URL, PURCHASE_TOKEN and SIGNUP_KEY are absent from COLUMNS, so
     * getColumns() and PROJECTION_MAP leave them out.
     */
    public static final ColumnNameType PASSWORD = ColumnNameType.textColumn("password");
    public static final ColumnNameType HTTP_REQUEST_URL = ColumnNameType.textColumn("http_request_url");
    public static final ColumnNameType PURCHASE_TOKEN = ColumnNameType.textColumn("purchase_token");
    static final ColumnNameType SIGNUP_KEY = ColumnNameType.textColumn("signup_key");

    /**
     * The row columns this class reports through getColumns(). Besides the user fields it includes
     * the error, details and REST status columns inherited from DbBase.
     */
    static final ColumnNameType[] COLUMNS = new ColumnNameType[] {
        USER_ID,
        EMAIL,
        RECEIVE_EMAILS,
        ENCRYPTED_PASSWORD,
        ACCESS_TOKEN,
        ACCESS_TOKEN_EXPIRES_AT,
        SPURS_SITE_ID,
        errorColumn,
        detailsColumn,
        restStatusColumn,
        GROUP_ID,
        NAME
    };

    /**
     * Filter for syncUpdate: only the name from an update's values goes into the PUT body.
     */
    static final ColumnNameType[] NAME_COLUMNS = new ColumnNameType[] {
        NAME
    };

    // Set up the projection map that will return all the columns in the
    // user_detail table.
    static final Map<String, String> PROJECTION_MAP;
    static {
        // Maps each COLUMNS name to itself, plus the id column, which COLUMNS does not contain.
        PROJECTION_MAP = new HashMap<String, String>();
        for (ColumnNameType columnNameType : COLUMNS) {
            PROJECTION_MAP.put(columnNameType.name, columnNameType.name);
        }
        PROJECTION_MAP.put(idColumn.name, idColumn.name);
    }

    /**
     * Returns a user with no values; loadUser and loadLocalUser fall back to it so they never
     * return null.
     */
    public static UserProvider newInstance() {
        return new UserProvider();
    }

    /**
     * Reads the row at the cursor's current position, so the caller must have moved the cursor
     * onto a row first.
     */
    public static UserProvider loadFromCursor(Cursor cursor) {
    	return new UserProvider(cursor);
    }
    
    /**
     * Android creates content providers through a public no-argument constructor; newInstance and
     * syncInsert also use it for an empty user.
     */
    public UserProvider() {
    }
        
    private UserProvider(Cursor cursor) {
    	super(cursor);
    }

    protected UserProvider(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Builds the POST body for syncInsertEmail from the email and password only.
     */
    private UserProvider(String email, String password) {
        setColumnText(EMAIL, email);
        setColumnText(PASSWORD, password);
    }

    private UserProvider(ContentValues values) {
        super(values);
    }

    private UserProvider(String purchase_token) {
        setColumnText(PURCHASE_TOKEN, purchase_token);
    }

    /**
     * Goes through the resolver to insert(CONTENT_URI), which requires email, password and request
     * URL, clears the table and POSTs to the user URL. receiveEmails is stored as given.
     */
    public static Uri insertEmailUser(Context context, String email, String password, boolean receiveEmails) {
        ContentValues values = new ContentValues();
        values.put(EMAIL.name, email);
        values.put(RECEIVE_EMAILS.name, receiveEmails);
        values.put(PASSWORD.name, password);
        values.put(HTTP_REQUEST_URL.name, HttpRequestHelper.getUserUrl(context));
        return context.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * An empty name is left out of the values, so insert() reads it as null and syncInsert omits
     * it from the JSON body.
     */
    public static Uri insertSignupKeyUser(Context context, String name, String signupKey) {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(name)) {
        	values.put(NAME.name, name);
        }
        values.put(SIGNUP_KEY.name, signupKey);
        values.put(HTTP_REQUEST_URL.name, HttpRequestHelper.getUserUrl(context));
        return context.getContentResolver().insert(SIGNUP_KEY_CONTENT_URI, values);
    }
    
    /**
     * Queries CONTENT_URI, which query() treats as a remote read, so the first matching row is
     * marked "getting" and a GET sync starts as a side effect. Returns the first row whose user id
     * equals the given user's, or an empty user when none matches or the cursor is null.
     */
    public static UserProvider loadUser(ContentResolver contentResolver, UserProvider userProvider) {
        UserProvider userDetail = null;
        String selection = USER_ID.name + "=?";
        String selectionArgs[] = new String[] { userProvider.getUserId() };
        Cursor cursor = contentResolver.query(CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    userDetail = UserProvider.loadFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (userDetail == null) {
            userDetail = UserProvider.newInstance();
        }
        return userDetail;
    }

    /**
     * Reads the user id at the current position. Returns null for an empty cursor, a cursor
     * without columns or one without user_id, so callers must move the cursor first.
     */
    public static String getUserId(Cursor cursor) {
        String returnValue = null;
        if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
            int columnIndex = cursor.getColumnIndex(USER_ID.name);
            if (columnIndex >= 0) {
                returnValue = cursor.getString(columnIndex);
            }
        }
        return returnValue;
    }
     
    /**
     * Uses the Local URI, so checking for a user starts no sync. The result is true only when the
     * first stored row has a non-empty user id.
     */
    public static boolean hasUser(ContentResolver contentResolver) {
        boolean hasUser = false;
        Cursor cursor = queryLocalUsers(contentResolver);
        if (cursor != null) {
            try {
                // The moveToFirst result can be ignored because getUserId returns null when the
                // cursor has no rows.
                cursor.moveToFirst();
                hasUser = !TextUtils.isEmpty(getUserId(cursor));
            } finally {
                cursor.close();
            }
        }
        return hasUser;
    }
    
    /**
     * Same insert path as insertEmailUser, but the request URL is the auth-token URL, so the POST
     * goes there instead of to the user URL.
     */
    public static Uri insertPendingEmailUser(Context context, String email, String password, boolean receiveEmails) {
        ContentValues values = new ContentValues();
        values.put(EMAIL.name, email);
        values.put(RECEIVE_EMAILS.name, receiveEmails);
        values.put(PASSWORD.name, password);
        values.put(HTTP_REQUEST_URL.name, HttpRequestHelper.getAuthTokenUrl(context));
        return context.getContentResolver().insert(CONTENT_URI, values);
    }
    
    /**
     * The token becomes the last URL segment: token abc gives the base URL plus "/auth/token/abc".
     * insert(TOKEN_CONTENT_URI) then clears the table, stores a row holding only this URL and a
     * "posting" status, and issues a GET to it.
     */
    public static Uri insertToken(Context context, String token) {
        ContentValues values = new ContentValues();
        String url = HttpRequestHelper.getBaseUrl(context)+"/auth/token/"+token;
        values.put(HTTP_REQUEST_URL.name, url);
        return context.getContentResolver().insert(TOKEN_CONTENT_URI, values);
    }
    
    /**
     * The Local URI reads the table without starting a sync. The caller owns and must close the
     * returned cursor, which may be null.
     */
    public static Cursor queryLocalUsers(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(LOCAL_CONTENT_URI, null, null, null, null);
        return cursor;
    }

    /**
     * Returns the first stored row in id order, or an empty user when the table is empty; no sync
     * starts.
     */
    public static UserProvider loadLocalUser(ContentResolver contentResolver) {
        UserProvider provider = null;
        Cursor cursor = queryLocalUsers(contentResolver);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    provider = UserProvider.loadFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (provider == null) {
            provider = UserProvider.newInstance();
        }
        return provider;
    }

	/**
	 * Returns null when no row exists or the cursor lacks an email column.
	 */
	public static String getEmail(ContentResolver contentResolver) {
		String email = null;
		Cursor userCursor = queryLocalUsers(contentResolver);
		if (userCursor != null) {
			try {
				if (userCursor.moveToFirst()) {
					int emailCol = userCursor.getColumnIndex(EMAIL.name);
					if (emailCol >= 0) {
						email = userCursor.getString(emailCol);
					}
				}
			} finally {
				userCursor.close();
			}
		}
		return email;
	}
	
	/**
	 * True for the five registered patterns only; SIGNUP_KEY_CONTENT_URI returns false.
	 */
	public static boolean isUserUri(final Uri uri) {
        boolean isUserUri = false;
        switch (URI_MATCHER.match(uri)) {
	        case BASE_VALUE:
	        case ID_VALUE:
	        case LOCAL_ID_VALUE:
	        case LOCAL_VALUE:
	        case TOKEN_VALUE:
	            isUserUri = true;
	            break;
	            
	        default:
	            break;
        }
        return isUserUri;
	}
	
	/**
	 * Maps remote forms to their Local equivalents so reads skip the sync. The base URI becomes
	 * LOCAL_CONTENT_URI, and user_detail/7 becomes user_detail/Local/7. Other URIs, including
	 * Local and token ones, come back unchanged.
	 */
	public static Uri normalizeUri(final Uri uri) {
	    Uri returnValue = uri;
        switch (URI_MATCHER.match(uri)) {
	        case BASE_VALUE:
	            returnValue = LOCAL_CONTENT_URI;
                break;
	        case ID_VALUE:
	            returnValue = ContentUris.withAppendedId(LOCAL_CONTENT_URI, Long.decode(uri.getLastPathSegment()));
	            break;
	        default:
	            break;
        }
        return returnValue;
	}
	
    /**
     * SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here. The URI
     * returned is always under CONTENT_URI, also for rows inserted through the Local URI.
     */
    private Uri insertRow(ContentValues values) {
        Uri result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(table, null, values);
        if (rowID > 0) {
            result = ContentUris.withAppendedId(CONTENT_URI, rowID);
        } else {
            throw new SQLException("Failed to insert row into " + table);
        }
        return result;
    }
    
    /**
     * Dispatches by exact Uri equality rather than URI_MATCHER, so a URI with an id suffix, or any
     * other form, throws. The three synced branches share one order: validate, mark "posting",
     * clear the table, insert, notify, then start the request.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String selection;
        String[] selectionArgs;
        Uri returnValue = null;
        if (CONTENT_URI.compareTo(uri) == 0) {
            String password = requireValue(values, PASSWORD.name);
            String requestUrl = requireValue(values, HTTP_REQUEST_URL.name);
            // EMAIL only has to be present as a key; unlike the password and request URL, it is
            // not passed through requireValue.
            if (!values.containsKey(EMAIL.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + EMAIL.name);
            }
            String email = values.getAsString(EMAIL.name);
            // receiveEmails defaults to true and is also written into values, so the stored row
            // and the POST body agree.
            boolean receiveEmails = true;
            if (values.containsKey(RECEIVE_EMAILS.name)) {
                receiveEmails = values.getAsBoolean(RECEIVE_EMAILS.name);
            } else {
                values.put(RECEIVE_EMAILS.name, true);
            }
            values.put(restStatusColumn.name, "posting");
            selection = null;
            selectionArgs = null;
            // Clearing before the insert leaves the new row as the only one in the table.
            deleteRows(selection, selectionArgs);
            returnValue = insertRow(values);
            // Observers are told about the new "posting" row before the request is started.
            getContext().getContentResolver().notifyChange(returnValue, null);
            // The task gets the selection email=?, so its result targets rows with this email; the
            // signup and token branches pass no selection.
            syncInsertEmail(returnValue, requestUrl, email, password, receiveEmails);
        } else if (SIGNUP_KEY_CONTENT_URI.compareTo(uri) == 0) {
            String signupKey = requireValue(values, SIGNUP_KEY.name);
            String requestUrl = requireValue(values, HTTP_REQUEST_URL.name);
            String name = null;
            if (values.containsKey(NAME.name)) {
                name = values.getAsString(NAME.name);
            }
            values.put(restStatusColumn.name, "posting");
            selection = null;
            selectionArgs = null;
            deleteRows(selection, selectionArgs);
            returnValue = insertRow(values);
            getContext().getContentResolver().notifyChange(returnValue, null);
            syncInsert(returnValue, requestUrl, name, signupKey);
        } else if (LOCAL_CONTENT_URI.compareTo(uri) == 0) {
            // Local inserts skip validation, table clearing and sync, and notify both the
            // collection URI and the new row.
            returnValue = insertRow(values);
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(returnValue, null);
        } else if (TOKEN_CONTENT_URI.compareTo(uri) == 0) {
            String requestUrl = requireValue(values, HTTP_REQUEST_URL.name);
            values.put(restStatusColumn.name, "posting");
            selection = null;
            selectionArgs = null;
            deleteRows(selection, selectionArgs);
            returnValue = insertRow(values);
            getContext().getContentResolver().notifyChange(returnValue, null);
            syncToken(returnValue, requestUrl);
        } else {
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return returnValue;
    }

    /**
     * A plain table query with no grouping; it logs the table and calling thread id first.
     */
    private Cursor queryTable(String[] projection, String selection, final String[] selectionArgs, String sortOrder) {
        logDebug(TAG, String.format("DB TABLE: %s; THREAD ID: %d", table, Thread.currentThread().getId()));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor returnCursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        return returnCursor;
    }
    
    @Override
    public Cursor query(final Uri uri, String[] projection, String selection,
            final String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case BASE_VALUE:
                // Without a caller sort order, rows come back in id order, so the row used below
                // has the lowest id.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = idColumn.name;
                }
                cursor = queryTable(projection, selection, selectionArgs, sortOrder);

                // The first row is re-saved with status "getting" through updateRowsQuietly, which
                // sends no change notification. requery() then refreshes the open cursor, so the
                // caller already sees that status before syncUser sends the GET.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    UserProvider user = loadFromCursor(cursor);
                    ContentValues contentValues = user.getValues();
                    contentValues.put(restStatusColumn.name, "getting");
                    updateRowsQuietly(uri, contentValues, selection, selectionArgs);
                    cursor.requery();
                    syncUser(uri, user);
                }
                break;
            case ID_VALUE:
                // The caller's selection, arguments and sort order are ignored; the id comes from
                // the last path segment.
                cursor = queryTable(projection, idColumn.name + "=?", new String[] { uri.getLastPathSegment() }, null);
                
                if ((cursor != null) && (cursor.moveToFirst())) {
                    UserProvider user = loadFromCursor(cursor);
                    ContentValues contentValues = user.getValues();
                    contentValues.put(restStatusColumn.name, "getting");
                    updateRowsQuietly(uri, contentValues, idColumn.name + "=?", new String[] { uri.getLastPathSegment() });
                    cursor.requery();
                    syncUser(uri, user);
                }
                break;
            // Local reads return the table as stored and start no sync.
            case LOCAL_VALUE:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = idColumn.name;
                }
                cursor = queryTable(projection, selection, selectionArgs, sortOrder);
                break;
            case LOCAL_ID_VALUE:
                cursor = queryTable(projection, idColumn.name + "=?", new String[] { uri.getLastPathSegment() }, null);
                break;

            // TOKEN_VALUE is matched but not handled, so querying the token URI throws like an
            // unknown URI.
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return cursor;
    }
    
    /**
     * GETs the resource URL derived from the given user; the task receives the original URI and no
     * selection.
     */
    private void syncUser(final Uri uri, final UserProvider user) {
        String urlPath = HttpRequestHelper.getUserResourceUrl(getContext(), user);
        RESTServiceRequest request = HttpRequestHelper.get(getContext(), urlPath, user);
        new UserSyncTask(request, uri, this).execute2();
    }

    /**
     * Writes, then notifies observers of uri even when no row changed.
     */
    protected int updateRows(Uri uri, ContentValues contentValues, String where,
            String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int returnValue = db.update(table, contentValues, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return returnValue;
    }
    
    /**
     * The same update without a change notification; query() uses it so a read does not itself
     * signal observers.
     */
    protected int updateRowsQuietly(Uri uri, ContentValues contentValues, String where,
            String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int returnValue = db.update(table, contentValues, where, whereArgs);
        return returnValue;
    }
    
    @Override
    public int update(Uri uri, ContentValues contentValues, String where,
            String[] whereArgs) {
        int returnValue = 0;
        switch (URI_MATCHER.match(uri)) {
            // Marks the row "putting" and starts the PUT before the local write. The caller's
            // where clause is ignored in favour of the id in the URI.
            case ID_VALUE:
                contentValues.put(restStatusColumn.name, "putting");
                syncUpdate(uri, contentValues);
                returnValue = updateRows(uri, contentValues, idColumn.name + "=?", new String[] {uri.getLastPathSegment()});
                break;
            // BASE_VALUE and TOKEN_VALUE fall to default and throw, so whole-table updates must
            // use the Local URI.
            case LOCAL_VALUE:
                returnValue = updateRows(uri, contentValues, where, whereArgs);
                break;
            case LOCAL_ID_VALUE:
                returnValue = updateRows(uri, contentValues, idColumn.name + "=?", new String[] {uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return returnValue;
    }
    
    /**
     * The target URL comes from the stored local user, not from the row in uri. Only the name
     * survives the NAME_COLUMNS filter: values {name: "A", rest status: "putting"} produce a body
     * built from {name: "A"}.
     */
    private void syncUpdate(final Uri uri, final ContentValues contentValues) {
        Context context = getContext();
        UserProvider localUser = UserProvider.loadLocalUser(context.getContentResolver());
        String urlPath = HttpRequestHelper.getUserResourceUrl(context, localUser);
        ContentValues updateValues = DbBase.copyValuesOnly(contentValues, NAME_COLUMNS);
        UserProvider updatedUser = new UserProvider(updateValues);
        JSONObject jsonObject = updatedUser.toJsonObject();
        RESTServiceRequest request = HttpRequestHelper.putJson(context, urlPath, localUser, jsonObject);
        new UserSyncTask(request, uri, this).execute2();
    }
    
    /**
     * Sends no notification, leaving that to callers; a null selection deletes every row.
     */
    private int deleteRows(String selection, final String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete(table, selection, selectionArgs);
        return count;
    }

    /**
     * Only Local URIs can delete; remote URIs throw. Observers are notified only when at least one
     * row was removed.
     */
    @Override
    public int delete(final Uri uri, String selection, final String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case LOCAL_VALUE:
                count = deleteRows(selection, selectionArgs);
                break;
            case LOCAL_ID_VALUE:
                count = deleteRows(idColumn.name + "=?", new String[] {uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Returns MIME types for the four base and Local patterns; the token and signupkey URIs throw.
     */
    @Override
    public String getType(final Uri uri) {
        String returnValue = null;
        switch (URI_MATCHER.match(uri)) {
            case BASE_VALUE:
                returnValue = "vnd.android.cursor.dir/vnd.ssd.vipre." + basepath;
                break;
            case ID_VALUE:
                returnValue = "vnd.android.item/vnd.ssd.vipre." + basepath;
                break;
            case LOCAL_VALUE:
                returnValue = "vnd.android.cursor.dir/vnd.ssd.vipre." + basepath + ".Local";
                break;
            case LOCAL_ID_VALUE:
                returnValue = "vnd.android.item/vnd.ssd.vipre." + basepath + ".Local";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return returnValue;
    }

    /**
     * Builds the signup POST body from the signup key and, when non-empty, the name; the request
     * carries a null token.
     */
    private void syncInsert(Uri uri, String requestUrl, String name, String signupKey) {
        UserProvider user = new UserProvider();
        if(!TextUtils.isEmpty(name)){
        	user.setName(name);
        }
        user.setSignupKey(signupKey);
        JSONObject jsonObject = user.toJsonObject();
        RESTServiceRequest request = HttpRequestHelper.postJsonWithToken(getContext(), requestUrl, (String) null, jsonObject);
        new UserSyncTask(request, uri, this, null, null).execute2();
    }
    
    /**
     * The request body holds the email, password and receive-emails flag, and no token is sent.
     */
    private void syncInsertEmail(Uri uri, String requestUrl, String email, String password,
    		boolean receiveEmails) {
        UserProvider user = new UserProvider(email, password);
        user.setReceiveEmails(receiveEmails);
        JSONObject jsonObject = user.toJsonObject();        
        RESTServiceRequest request = HttpRequestHelper.postJsonWithToken(getContext(), requestUrl, (String) null, jsonObject);
        new UserSyncTask(request, uri, this, EMAIL.name + "=?", new String[] { email }).execute2();
    }
    
    /**
     * The token URL is fetched with a GET and no user attached.
     */
    private void syncToken(Uri uri, String requestUrl) {
    	RESTServiceRequest request = HttpRequestHelper.get(getContext(), requestUrl, null);
    	new UserSyncTask(request, uri, this).execute2();
    }
    
    /**
     * These three overrides give DbBase the table name, the COLUMNS set and the JSON key user.
     */
    @Override
    public String getTableName() {
        return table;
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getJsonKey() {
        return JSON_KEY;
    }


	/**
	 * True when the USER_ID value is non-empty; the EMAIL value is not read.
	 */
	public boolean hasEmail() {
		return !TextUtils.isEmpty(getUserId());
	}

	/**
	 * Setters return this, allowing chained calls.
	 */
	public UserProvider setReceiveEmails(boolean receiveEmails) {
		setBooleanValue(RECEIVE_EMAILS, receiveEmails);
		return this;
	}

    public String getUserId() {
        return getStringValue(USER_ID);
    }

    public String getName() {
        return getStringValue(NAME);
    }

    public UserProvider setName(String name) {
        setColumnText(NAME, name);
        return this;
    }

    public UserProvider setSignupKey(String signupKey) {
        setColumnText(SIGNUP_KEY, signupKey);
        return this;
    }

    public String getEmail() {
        return getStringValue(EMAIL);
    }

    public String getAccessToken() {
    	return getStringValue(ACCESS_TOKEN);
    }

    public String getSpursSiteId() {
    	return getStringValue(SPURS_SITE_ID);
    }

    public String getGroupId() {
    	return getStringValue(GROUP_ID);
    }
}
