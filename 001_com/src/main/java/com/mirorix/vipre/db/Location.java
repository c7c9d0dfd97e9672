/*
 * Turns an Android location fix into a location record whose located_at time, held in epoch
 * milliseconds, is sent as a date string. insert and insertOrUpdate are overridden, so this record
 * is never written to the database: insert reports -1 and insertOrUpdate reports success.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.utils.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Location extends DbBase {
	/**
	 * Set only by the fix constructor; with the no-argument constructor it stays null, and that
	 * null is what createDateFormat receives.
	 */
	private Context context;
	private SimpleDateFormat dateFormat;

	public Location() {
	}

	/**
	 * The record of one location fix, as the server takes it: its coordinates, accuracy in metres,
	 * the provider that gave it and the time it was taken (located_at).
	 */
	public Location(Context context, android.location.Location fix) {
		this.context = context;
		// Autoboxing gives Double for latitude and longitude, Float for accuracy and Long for
		// located_at, all of which putValue stores; a null provider is skipped.
		putValue("latitude", fix.getLatitude());
		putValue("longitude", fix.getLongitude());
		putValue("accuracy", fix.getAccuracy());
		putValue("provider", fix.getProvider());
		putValue("located_at", fix.getTime());
	}

	/**
	 * Applies the same located_at conversion as formatValue, so a Long time read from JSON is
	 * stored as a date string.
	 */
	@Override
	protected Object parseValue(String localName, Object jsonValue) {
		if (dateFormat == null) {
			initDateFormat();
		}
		if ("located_at".equals(localName) && (jsonValue instanceof Long)) {
			Date theDate = new Date(((Long) jsonValue).longValue());
			jsonValue = dateFormat.format(theDate);
		}
		return jsonValue;
	}

	private void initDateFormat() {
		dateFormat = HttpRequestHelper.createDateFormat(context);
	}

	@Override
	protected Object formatValue(String localName, Object jsonValue) {
		if (dateFormat == null) {
			initDateFormat();
		}
		if ("located_at".equals(localName) && (jsonValue instanceof Long)) {
			Date theDate = new Date(((Long) jsonValue).longValue());
			jsonValue = dateFormat.format(theDate);
		}
		return jsonValue;
	}

	@Override
	public long insert(SQLiteDatabase db) {
		return -1L;
	}

	@Override
	public boolean insertOrUpdate(SQLiteDatabase dataBase) {
		return true;
	}

	@Override
	public String getTableName() {
		return "location";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Location");
		builder.append("{_simpleDateFormat=").append(dateFormat);
		builder.append('}');
		return builder.toString();
	}
}
