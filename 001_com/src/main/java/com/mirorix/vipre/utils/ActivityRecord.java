/*
 * Builds a JSON activity record shaped as {"activity": {"category": ..., "details": {...}}} and
 * stamps an occurred_at detail when it is constructed. Callers then add more details and read the
 * whole object with toJson. JSON failures are swallowed and logged only when the debug resource is
 * true.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.util.Log;

import com.mirorix.vipre.resources.BoolResources;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRecord {
	private final boolean debug;

	private final JSONObject activity = new JSONObject();
	/**
	 * Held by reference inside the activity object, so details added after construction still show
	 * up in toJson.
	 */
	private final JSONObject details = new JSONObject();

	public ActivityRecord(final Context context, final String category) {
        final Context appContext = context.getApplicationContext();
		this.debug = appContext.getResources().getBoolean(BoolResources.debug);

		try {
			final JSONObject record = new JSONObject();

			this.activity.put("activity", record);
			record.put("category", category);
			record.put("details", details);

			final Date date = new Date();
			this.addDetail("occurred_at", HttpRequestHelper.createDateFormat(context).format(date));
		} catch(JSONException err) {
			logError("WebServiceActivity() - exception:", err);
		}
	}

	public void addDetail(final String name, final Object value) {
		try {
			this.details.put(name, value);
		} catch(JSONException err) {
			logError("addToActivityDetailsHash() - exception:", err);
		}
	}

	public void addDetail(final String name, final long value) {
		try {
			this.details.put(name, value);
		} catch(JSONException err) {
			logError("addToActivityDetailsHash() - exception:", err);
		}
	}
	
	public JSONObject toJson() {
		// Returns the live object, not a copy, so later addDetail calls change what a caller
		// already holds.
		return activity;
	}
	
	private void logError(final String message, final Throwable err) {
		if(debug) {
			Log.d("com.mirorix.vipre.utils.WebServiceActivity", message, err);
		}
	}
}
