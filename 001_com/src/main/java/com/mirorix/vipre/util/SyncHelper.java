/*
 * Builds the server address of the device's bookmark list and of single bookmarks in it, and wraps
 * HttpRequestHelper's POST, GET, PUT and DELETE builders so callers pick a request by its create,
 * read, update or delete role.
 */
package com.mirorix.vipre.util;

import android.content.Context;

import com.mirorix.vipre.R;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * Server requests for the synced bookmarks. A key is the address of the device's bookmark list or
 * of one bookmark in it; the requests are built as HttpRequestHelper builds the others.
 */
public final class SyncHelper {
	private SyncHelper() {
	}

	public static String getDeviceKey(Context context, DeviceProvider deviceProvider) {
		// The device's resource address joined by a slash to the bookmarks path taken from string
		// resources.
		return String.format("%s/%s", HttpRequestHelper.getDeviceResourceUrl(context, deviceProvider),
				context.getString(R.string.webservice_device_bookmarks));
	}

	public static String getSyncKey(Context context, DeviceProvider deviceProvider, String id) {
		// A single bookmark's key is the list key with a slash and the id appended; String.format
		// inserts the id exactly as given.
		return String.format("%s/%s", getDeviceKey(context, deviceProvider), id);
	}

	public static RESTServiceRequest createRequest(Context context, String key, UserProvider userProvider, JSONObject body) {
		// Create and update send body as JSON; read and delete carry no body.
		return HttpRequestHelper.postJson(context, key, userProvider, body);
	}

	public static RESTServiceRequest readRequest(Context context, String key, UserProvider userProvider) {
		return HttpRequestHelper.get(context, key, userProvider);
	}

	public static RESTServiceRequest updateRequest(Context context, String key, UserProvider userProvider, JSONObject body) {
		return HttpRequestHelper.putJson(context, key, userProvider, body);
	}

	public static RESTServiceRequest deleteRequest(Context context, String key, UserProvider userProvider) {
		return HttpRequestHelper.delete(context, key, userProvider);
	}
}
