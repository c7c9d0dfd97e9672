/*
 * Holds the device's counters for the stats table and sends them as JSON nested under "device",
 * listing every declared column. The two time columns, last_scan and cur_def_date, are held as
 * epoch milliseconds and sent as date strings built by HttpRequestHelper's format.
 */
package com.mirorix.vipre.db;

import com.mirorix.vipre.utils.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DeviceStats extends DbBase {
	/**
	 * Assigned in the static block at the end of the class, which runs after the column fields
	 * above are initialised, so the array holds no nulls. getColumns and toJsonObject both use it,
	 * so a column left out of it is neither saved nor sent.
	 */
	private static final ColumnNameType ALL_COLUMNS[];
	private static final ColumnNameType scansCompleted = ColumnNameType
			.integerColumn("scans_completed");
	private static final ColumnNameType risksCleaned = ColumnNameType
			.integerColumn("risks_cleaned");
	private static final ColumnNameType lastScan = ColumnNameType
			.longColumn("last_scan");
	private static final ColumnNameType textScanned = ColumnNameType
			.integerColumn("text_scanned");
	private static final ColumnNameType callsBlocked = ColumnNameType
			.integerColumn("calls_blocked");
	private static final ColumnNameType textBlocked = ColumnNameType
			.integerColumn("text_blocked");
	private static final ColumnNameType failedAppLoads = ColumnNameType
			.integerColumn("failed_app_loads");
	private static final ColumnNameType sucAppLoads = ColumnNameType
			.integerColumn("suc_app_loads");
	private static final ColumnNameType appsBlocked = ColumnNameType
			.integerColumn("apps_blocked");
	private static final ColumnNameType curDefVer = ColumnNameType
			.textColumn("cur_def_ver");
	private static final ColumnNameType curDefDate = ColumnNameType
			.longColumn("cur_def_date");
	private static final ColumnNameType blInTxtAlerts = ColumnNameType
			.integerColumn("bl_in_txt_alerts");
	private static final ColumnNameType blInPhoneAlerts = ColumnNameType
			.integerColumn("bl_in_phone_alerts");
	private static final ColumnNameType blOutTxtAlerts = ColumnNameType
			.integerColumn("bl_out_txt_alerts");
	private static final ColumnNameType blOutPhoneAlerts = ColumnNameType
			.integerColumn("bl_out_phone_alerts");
	private static final ColumnNameType sxInTxtAlerts = ColumnNameType
			.integerColumn("sx_in_txt_alerts");
	private static final ColumnNameType sxOutTxtAlerts = ColumnNameType
			.integerColumn("sx_out_txt_alerts");
	private static final ColumnNameType monTxtAlerts = ColumnNameType
			.integerColumn("mon_txt_alerts");
	private static final ColumnNameType monTxtRcd = ColumnNameType
			.integerColumn("mon_txt_rcd");
	private static final ColumnNameType monEmailsRcd = ColumnNameType
			.integerColumn("mon_emails_rcd");
	private static final ColumnNameType monPicsRcd = ColumnNameType
			.integerColumn("mon_pics_rcd");
	private static final ColumnNameType monMoviesRcd = ColumnNameType
			.integerColumn("mon_movies_rcd");
	private static final ColumnNameType monContactsRcd = ColumnNameType
			.integerColumn("mon_contacts_rcd");
	private static final ColumnNameType monAppsRcd = ColumnNameType
			.integerColumn("mon_apps_rcd");
	/**
	 * Created lazily on the first date conversion, from the provider context.
	 */
	private SimpleDateFormat dateFormat;

	public DeviceStats() {
	}

	/**
	 * Only Long values of last_scan and cur_def_date are reformatted: a value of 0 becomes the
	 * date at the epoch. Any other column or value type passes through unchanged.
	 */
	@Override
	protected Object formatValue(String localName, Object value) {
		if ((curDefDate.name.equals(localName) || lastScan.name
				.equals(localName)) && (value instanceof Long)) {
			if (dateFormat == null) {
				dateFormat = HttpRequestHelper.createDateFormat(getContext());
			}
			Date theDate = new Date(((Long) value).longValue());
			value = dateFormat.format(theDate);
		}
		return value;
	}

	/**
	 * Passing the full column list makes toJson skip _id, drop null values and run each value
	 * through formatValue, instead of converting every stored entry.
	 */
	@Override
	public JSONObject toJsonObject() {
		return toJson(true, ALL_COLUMNS);
	}

	@Override
	public String getTableName() {
		return "stats";
	}

	@Override
	protected String getJsonKey() {
		return "device";
	}

	@Override
	protected ColumnNameType[] getColumns() {
		return ALL_COLUMNS;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceStats");
		builder.append("{_simpleDateFormat=").append(dateFormat);
		builder.append('}');
		return builder.toString();
	}

	static {
		ALL_COLUMNS = (new ColumnNameType[] { scansCompleted, risksCleaned,
				lastScan, textScanned, textBlocked, failedAppLoads,
				appsBlocked, sucAppLoads, curDefVer, curDefDate, callsBlocked,
				monEmailsRcd, monPicsRcd, monMoviesRcd, monContactsRcd,
				monAppsRcd, monTxtRcd, monTxtAlerts, sxOutTxtAlerts, sxInTxtAlerts,
				blOutPhoneAlerts, blInPhoneAlerts, blInTxtAlerts,
				blOutTxtAlerts });
	}
}
