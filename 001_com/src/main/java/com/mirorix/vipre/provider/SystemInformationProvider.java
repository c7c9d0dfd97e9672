/*
 * Describes the device's system as a single table row and plugs it into the remote-table base
 * class. create reads the current values from Java system properties and the default locale and
 * time zone, and load reads the stored row back. getRemoteUrl and newSyncTask point a sync at the
 * device's system information URL, with SystemInformationSyncTask doing the work. normalizeUri
 * maps a URI of this table to its local form.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The device's system (operating system and runtime properties, language and time zone) as last
 * sent to the account server, one row, posted to "<device>/<system information>" and updated there
 * with a PUT.
 */
public final class SystemInformationProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.systemInformationProvider";

	/**
	 * The first five columns take Java system properties, and the last two take the JVM's default
	 * locale and time zone.
	 */
	static final ColumnNameType osName = ColumnNameType.textColumn("os_name");
	static final ColumnNameType osVersion = ColumnNameType.textColumn("os_version");
	static final ColumnNameType osArch = ColumnNameType.textColumn("os_arch");
	static final ColumnNameType vmName = ColumnNameType.textColumn("vm_name");
	static final ColumnNameType vmVersion = ColumnNameType.textColumn("vm_version");
	static final ColumnNameType locale = ColumnNameType.textColumn("locale");
	static final ColumnNameType timeZone = ColumnNameType.textColumn("time_zone");

	/**
	 * errorColumn, detailsColumn and restStatusColumn come from the base class and follow the
	 * system values, as in the other server-synced tables.
	 */
	static final ColumnNameType[] COLUMNS = { osName, osVersion, osArch, vmName, vmVersion, locale, timeZone,
			errorColumn, detailsColumn, restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "system_information", COLUMNS);
	/**
	 * CONTENT_URI is the table's remote URI and LOCAL_URI its local one, which is the reverse of
	 * the naming in ScanLogProvider. Code that reads the stored row uses LOCAL_URI, as load does.
	 */
	public static final Uri CONTENT_URI = TABLE.remoteUri;
	public static final Uri LOCAL_URI = TABLE.localUri;

	public SystemInformationProvider() {
	}

	private SystemInformationProvider(Cursor cursor) {
		super(cursor);
	}

	/**
	 * This constructor is package-private, unlike the Cursor one, so classes in this package can
	 * build a record from JSON.
	 */
	SystemInformationProvider(JSONObject json) {
		super(json);
	}

	/**
	 * The system of this device.
	 */
	public static SystemInformationProvider create() {
		SystemInformationProvider info = new SystemInformationProvider();
		// Each value is read through DeviceUtils.getSystemProperty under its standard Java
		// property key.
		info.setColumnText(osName, DeviceUtils.getSystemProperty("os.name"));
		info.setColumnText(osVersion, DeviceUtils.getSystemProperty("os.version"));
		info.setColumnText(osArch, DeviceUtils.getSystemProperty("os.arch"));
		info.setColumnText(vmName, DeviceUtils.getSystemProperty("java.vm.name"));
		info.setColumnText(vmVersion, DeviceUtils.getSystemProperty("java.vm.version"));
		// Locale.toString joins the language and region with an underscore, giving for example
		// en_US, while TimeZone.getID gives a zone ID such as Europe/Paris.
		info.setColumnText(locale, Locale.getDefault().toString());
		info.setColumnText(timeZone, TimeZone.getDefault().getID());
		return info;
	}

	/**
	 * The stored row, or null when there is none.
	 */
	public static SystemInformationProvider load(ContentResolver resolver) {
		// loadFirst is called with no selection, so it returns the first row of the local table.
		return loadFirst(resolver, LOCAL_URI, null, null, SystemInformationProvider::new);
	}

	public static boolean isSystemInformationUri(Uri uri) {
		return TABLE.matches(uri);
	}

	/**
	 * For callers that hold a URI of this table in either form and need the local one.
	 */
	public static Uri normalizeUri(Uri uri) {
		return TABLE.toLocalUri(uri);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		return HttpRequestHelper.getDeviceSystemInfoUrl(getContext(), getDevice());
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new SystemInformationSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
