package com.mirorix.vipre.task;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets a fresh location fix from the enabled providers and posts it as LocationTask does. When no
 * provider gives a fix within FIX_TIMEOUT_SECONDS, the newest last known fix is posted instead.
 */
public class GpsListenerTask extends LocationTask {
	static final long FIX_TIMEOUT_SECONDS = 60L;

	public static GpsListenerTask create(Context context) {
		return new GpsListenerTask(context.getApplicationContext());
	}

	GpsListenerTask(Context context) {
		super(context, GpsListenerTask.class.getName());
	}

	@Override
	protected android.location.Location findLocation() {
		final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		final android.location.Location[] fix = new android.location.Location[1];
		final CountDownLatch located = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location location) {
				fix[0] = location;
				located.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// The listener is called on a thread of its own while this one waits.
		HandlerThread thread = new HandlerThread(GpsListenerTask.class.getSimpleName());
		thread.start();
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 0L, 0f, listener, thread.getLooper());
			}
			located.await(FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (SecurityException e) {
			logError("findLocation() - no location permission", e);
		} catch (InterruptedException e) {
			logError("findLocation() - interrupted", e);
		} finally {
			locationManager.removeUpdates(listener);
			thread.quit();
		}
		return fix[0] != null ? fix[0] : super.findLocation();
	}
}
