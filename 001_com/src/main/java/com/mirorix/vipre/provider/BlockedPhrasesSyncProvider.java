package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * The phrases the account server blocks in the device's text messages, one row each, matched by
 * the phrase. CONTENT_URI is the stored list; a query of REMOTE_URI fetches
 * "<device>/<blocked phrases>" and merges the answer into it.
 */
public final class BlockedPhrasesSyncProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.blockedPhrasesSyncProvider";

	static final ColumnNameType blockedPhraseId = ColumnNameType.textColumn("blocked_phrase_id");
	static final ColumnNameType phrase = ColumnNameType.textColumn("phrase");

	static final ColumnNameType[] COLUMNS = { blockedPhraseId, phrase, errorColumn, detailsColumn, restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "blocked_phrase", COLUMNS);
	public static final Uri REMOTE_URI = TABLE.remoteUri;
	public static final Uri CONTENT_URI = TABLE.localUri;
	static final UriMatcher URI_MATCHER = TABLE.matcher;

	public BlockedPhrasesSyncProvider() {
	}

	private BlockedPhrasesSyncProvider(Cursor cursor) {
		super(cursor);
	}

	BlockedPhrasesSyncProvider(JSONObject json) {
		super(json);
	}

	public static BlockedPhrasesSyncProvider fromJson(JSONObject json) {
		return new BlockedPhrasesSyncProvider(json);
	}

	/**
	 * The row of uri with this phrase; an empty record when there is none.
	 */
	static BlockedPhrasesSyncProvider getByPhrase(ContentResolver resolver, Uri uri, String text) {
		BlockedPhrasesSyncProvider found = loadFirst(resolver, uri, phrase.name + "=?", new String[] { text },
				BlockedPhrasesSyncProvider::new);
		return found != null ? found : new BlockedPhrasesSyncProvider();
	}

	public String getPhrase() {
		return getStringValue(phrase);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		return HttpRequestHelper.getDeviceBlockedPhrasesUrl(getContext(), getDevice());
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new BlockedPhrasesSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
