package com.mirorix.vipre.db;

import android.content.Context;

/**
 * An entry of the activity log, kept in the "logevent" table: a summary (the message), the kind of
 * activity (the log type) and a detail line (the extra column).
 */
public class ActivityLogEvent extends LogEvent {

	public ActivityLogEvent(Context context, String summary, String type, String detail) {
		super(context, EventCategory.Activity, type, summary, null);
		setDetail(detail);
	}

	public ActivityLogEvent setSummary(String summary) {
		setValue(messageColumn, summary);
		return this;
	}

	public ActivityLogEvent setDetail(String detail) {
		setValue(extraColumn, detail);
		return this;
	}
}
