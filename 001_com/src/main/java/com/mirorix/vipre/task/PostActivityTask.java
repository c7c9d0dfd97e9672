package com.mirorix.vipre.task;

import android.content.Context;

import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * Posts one activity record ({"activity": {"category": ..., "details": {...}}}) to the device's
 * activities on the account server.
 */
public final class PostActivityTask extends RESTServiceTask {

	PostActivityTask(Context context, RESTServiceRequest request) {
		super(context, PostActivityTask.class.getName(), request);
	}

	/**
	 * Sends the record on a background thread. Without a registered device nothing is sent.
	 */
	public static void post(Context context, JSONObject activity) {
		DeviceProvider device = DeviceProvider.getDevice(context.getContentResolver());
		if (device.hasDeviceId()) {
			String url = HttpRequestHelper.getDeviceActivitiesUrl(context, device);
			new PostActivityTask(context, HttpRequestHelper.postJson(context, url, null, activity)).execute2();
		}
	}

	@Override
	public Task runTask() {
		callRestService(request);
		logDebug("runTask() - status = " + responseCode);
		return this;
	}
}
