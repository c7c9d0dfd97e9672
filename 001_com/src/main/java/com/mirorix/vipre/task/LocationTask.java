package com.mirorix.vipre.task;

import android.content.Context;
import android.location.LocationManager;

import com.mirorix.vipre.db.Location;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.HttpRequestHelper;

/**
 * Posts where the device is to the device's location address on the account server. This task
 * takes the newest fix the enabled providers already hold; GpsListenerTask waits for a fresh one.
 */
public class LocationTask extends AbstractTask {

	public static LocationTask create(Context context) {
		return new LocationTask(context.getApplicationContext(), LocationTask.class.getName());
	}

	protected LocationTask(Context context, String tag) {
		super(context, tag);
	}

	@Override
	public Task runTask() {
		android.location.Location fix = findLocation();
		if (fix != null) {
			post(fix);
		} else {
			logDebug("runTask() - no location fix");
		}
		return this;
	}

	/**
	 * The newest last known fix of the enabled providers, or null.
	 */
	protected android.location.Location findLocation() {
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		android.location.Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				android.location.Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			} catch (SecurityException e) {
				logError("findLocation() - no location permission", e);
			}
		}
		return newest;
	}

	/**
	 * Sends the fix as {"location": {...}} to the device's location address. Without a registered
	 * device nothing is sent and null is returned.
	 */
	protected RESTServiceResponse post(android.location.Location fix) {
		Context context = getContext();
		DeviceProvider device = DeviceProvider.getDevice(context.getContentResolver());
		if (!device.hasDeviceId()) {
			logDebug("post() - no device record");
			return null;
		}
		RESTServiceResponse response = HttpRequestHelper.postJson(context,
				HttpRequestHelper.getDeviceLocationUrl(context, device), null,
				new Location(context, fix).toJsonObject()).execute();
		logDebug("post() - status = " + response.getStatusCode());
		return response;
	}
}
