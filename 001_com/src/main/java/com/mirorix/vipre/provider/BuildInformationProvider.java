/*
 * Fills one record from android.os.Build and syncs it with the server. create() reads the running
 * device's build into an unsaved record. load() reads the stored row through LOCAL_URI, so it
 * sends no request. An insert through CONTENT_URI deletes any stored row, inserts the new one
 * marked "posting" and POSTs it to the device's build-information URL. An update through
 * CONTENT_URI marks the rows "putting" and sends a PUT. isBuildInformationUri and normalizeUri let
 * callers recognise the table's URIs and turn server forms into local ones.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * The device's build (android.os.Build) as last sent to the account server, one row, posted to
 * "<device>/<build information>" and updated there with a PUT.
 */
public final class BuildInformationProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.buildInformationProvider";

	static final ColumnNameType brand = ColumnNameType.textColumn("brand");
	static final ColumnNameType manufacturer = ColumnNameType.textColumn("manufacturer");
	static final ColumnNameType model = ColumnNameType.textColumn("model");
	static final ColumnNameType product = ColumnNameType.textColumn("product");
	static final ColumnNameType device = ColumnNameType.textColumn("device");
	static final ColumnNameType board = ColumnNameType.textColumn("board");
	static final ColumnNameType display = ColumnNameType.textColumn("display");
	static final ColumnNameType fingerprint = ColumnNameType.textColumn("fingerprint");
	static final ColumnNameType release = ColumnNameType.textColumn("release");
	static final ColumnNameType incremental = ColumnNameType.textColumn("incremental");
	static final ColumnNameType sdkInt = ColumnNameType.integerColumn("sdk_int");

	static final ColumnNameType[] COLUMNS = { brand, manufacturer, model, product, device, board, display, fingerprint,
			release, incremental, sdkInt, errorColumn, detailsColumn, restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "build_information", COLUMNS);
	/**
	 * CONTENT_URI is the server form "<table>", so a query, insert or update through it also sends
	 * a request. LOCAL_URI touches only the table.
	 */
	public static final Uri CONTENT_URI = TABLE.remoteUri;
	public static final Uri LOCAL_URI = TABLE.localUri;

	public BuildInformationProvider() {
	}

	private BuildInformationProvider(Cursor cursor) {
		super(cursor);
	}

	BuildInformationProvider(JSONObject json) {
		super(json);
	}

	/**
	 * The build of this device.
	 */
	public static BuildInformationProvider create() {
		BuildInformationProvider info = new BuildInformationProvider();
		info.setColumnText(brand, Build.BRAND);
		info.setColumnText(manufacturer, Build.MANUFACTURER);
		info.setColumnText(model, Build.MODEL);
		info.setColumnText(product, Build.PRODUCT);
		info.setColumnText(device, Build.DEVICE);
		info.setColumnText(board, Build.BOARD);
		info.setColumnText(display, Build.DISPLAY);
		info.setColumnText(fingerprint, Build.FINGERPRINT);
		info.setColumnText(release, Build.VERSION.RELEASE);
		info.setColumnText(incremental, Build.VERSION.INCREMENTAL);
		// sdk_int is the only integer column here; all the others hold text.
		info.setIntValue(sdkInt, Build.VERSION.SDK_INT);
		return info;
	}

	/**
	 * The stored row, or null when there is none.
	 */
	public static BuildInformationProvider load(ContentResolver resolver) {
		// LOCAL_URI keeps this read from sending a GET. With several stored rows, loadFirst takes
		// the lowest _id, because queryRows sorts by _id when no order is given.
		return loadFirst(resolver, LOCAL_URI, null, null, BuildInformationProvider::new);
	}

	public static boolean isBuildInformationUri(Uri uri) {
		// True for all four forms of the table's URIs, the local ones included.
		return TABLE.matches(uri);
	}

	public static Uri normalizeUri(Uri uri) {
		return TABLE.toLocalUri(uri);
	}

	public String getRelease() {
		return getStringValue(release);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		// The uri is not used: every URI of this table goes to the one device URL. getDevice reads
		// the device record through the content resolver.
		return HttpRequestHelper.getDeviceBuildInfoUrl(getContext(), getDevice());
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new BuildInformationSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
