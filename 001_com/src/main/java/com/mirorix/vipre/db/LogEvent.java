/*
 * Builds rows for the logevent table, stamping logged_at with the current time and storing the
 * category, log type, message and event id through setValue. When DbBase formats values, logged_at
 * is turned into a date string with a format created on first use from the stored context. JSON
 * output under the "log" key is limited to the summary columns.
 */
package com.mirorix.vipre.db;

import android.content.Context;

import com.mirorix.vipre.utils.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LogEvent extends DbBase {
	static final ColumnNameType loggedAtColumn = ColumnNameType.labelColumn("logged_at");
	static final ColumnNameType nameColumn = ColumnNameType.labelColumn("name");
	static final ColumnNameType eventIdColumn = ColumnNameType.labelColumn("event_id");
	static final ColumnNameType messageColumn = ColumnNameType.labelColumn("message");
	static final ColumnNameType categoryColumn = ColumnNameType.labelColumn("category");
	static final ColumnNameType logTypeColumn = ColumnNameType.labelColumn("log_type");
	static final ColumnNameType extraColumn = ColumnNameType.labelColumn("extra");
	static final ColumnNameType[] allColumns = {loggedAtColumn, nameColumn, eventIdColumn, categoryColumn, messageColumn, logTypeColumn, extraColumn};
	/**
	 * The summary leaves out logged_at, event_id and extra; toJsonObject emits only these columns.
	 */
	static final ColumnNameType[] summaryColumns = {nameColumn, categoryColumn, messageColumn, logTypeColumn};

	public LogEvent() {
		super();
		// No context here, so initDateFormat later passes null to
		// HttpRequestHelper.createDateFormat.
		context = null;
	}

	protected LogEvent(Context context, EventCategory category, String logType, String message, String eventId) {
		this(context, -1, category, logType, message, eventId);
	}

	private LogEvent(Context context, long id, EventCategory category, String logType, String message, String eventId) {
		this.context = context;
		// An id of -1 leaves idColumn unset.
		if (id != -1) {
			setValue(idColumn, id);
		}
		setValue(loggedAtColumn, System.currentTimeMillis());
		setCategory(category);
		setValue(logTypeColumn, logType);
		setValue(messageColumn, message);
		setValue(eventIdColumn, eventId);
	}

	private LogEvent initDateFormat() {
		dateFormat = HttpRequestHelper.createDateFormat(context);
		return this;
	}

	@Override
	protected Object formatValue(String column, Object value) {
		// The format is created once per instance, on the first value formatted.
		if (dateFormat == null) {
			initDateFormat();
		}
		// Only a Long in logged_at is rewritten, so stored millis become dateFormat's text; other
		// columns and non-Long values go to DbBase unchanged.
		if (loggedAtColumn.name.equals(column) && value instanceof Long) {
			return dateFormat.format(new Date((Long) value));
		}
		return super.formatValue(column, value);
	}

	@Override
	protected ColumnNameType[] getColumns() {
		return allColumns;
	}

	public LogEvent setCategory(EventCategory category) {
		this.category = category;
		setValue(categoryColumn, category.toString());
		return this;
	}

	/**
	 * Returns only what setCategory stored in memory; it is not read back from the category
	 * column.
	 */
	public EventCategory getType() {
		return category;
	}

	public LogEvent setLogType(String logType) {
		setValue(logTypeColumn, logType);
		return this;
	}

	public LogEvent setEventId(String eventId) {
		setValue(eventIdColumn, eventId);
		return this;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getJsonKey() {
		return "log";
	}

	@Override
	public JSONObject toJsonObject() {
		return toJson(true, summaryColumns);
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	protected ColumnNameType getPurgeColumn() {
		return loggedAtColumn;
	}

	private static final String TABLE_NAME = "logevent";

	private SimpleDateFormat dateFormat;
	private EventCategory category;
	final Context context;
}
