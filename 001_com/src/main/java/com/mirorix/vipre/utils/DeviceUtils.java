package com.mirorix.vipre.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;

import java.io.File;
import java.util.List;

public final class DeviceUtils {
	/**
	 * Reads Java system properties. Returns "unknown" when the property is unset.
	 */
	public static String getSystemProperty(String propertyName) {
		return System.getProperty(propertyName, "unknown");
	}

	/**
	 * Returns true if the device has all required components to pass the GMS
	 * Google Cloud Messaging prereq check and we have permissions to register
	 * for Google Cloud Messages
	 * 
	 * @return true if Google Cloud Messaging is available, false if it is not
	 */
	public static boolean isGcmAvailable(Context context) {

		boolean gcmAvailable = true;

		Intent receiverIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Make receivers list
		int receiversCount = context.getPackageManager().queryIntentServices(receiverIntent, 0).size();

		// Below API 26 a "com.google" account must exist. From API 26 the Play services
		// availability result is checked instead. Both branches also need at least one service
		// that handles the REGISTER intent.
		if (Build.VERSION.SDK_INT < 26) {
			List theList = PhoneAccountUtils.getAccountsByType2("com.google", context);
			if ((receiversCount <= 0) || (theList == null) || theList.isEmpty()) {
				gcmAvailable = false;
			}
		} else // Build.Version >= 26
		{
			com.google.android.gms.common.b gca = com.google.android.gms.common.b.a();
			// 0 means Google Play services are available
			if ((receiversCount <= 0) || (gca.a(context.getApplicationContext()) != 0)) {
				gcmAvailable = false;
			}
		}

		return gcmAvailable;
	}

	/**
	 * Only CDMA and GSM count. SIP-only devices and devices without radios return false.
	 */
	public static boolean hasPhoneService(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			int phoneType = tm.getPhoneType();
			return phoneType == TelephonyManager.PHONE_TYPE_CDMA || phoneType == TelephonyManager.PHONE_TYPE_GSM;
		}
		return false;
	}

	public static File getExternalStorageDir() {
		// noinspection deprecation
		return Environment.getExternalStorageDirectory();
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConnected = wifiNetworkInfo == null ? false : wifiNetworkInfo.isConnected();
		return isWifiConnected;
	}

	/**
	 * Only mobile and Wi-Fi networks count. Any other network type returns false.
	 */
	public static boolean isConnectedToNetwork(Context context) {
		NetworkInfo mobileNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean isMobileConnected = mobileNetworkInfo == null ? false : mobileNetworkInfo.isConnected();
		return isMobileConnected || isWifiConnected(context);
	}

	public static boolean isSubscribed(Context context) {
		return SubscriptionDataProvider.getSubscriptionData(context.getContentResolver()).isActive();
	}

	/**
	 * return true if the device hasn't previously been subscribed i.e. is
	 * eligible for a trial
	 */
	public static boolean isDeviceEligible(Context context) {
		DeviceProvider deviceProvider = DeviceProvider.getDevice(context.getContentResolver());
		return !isSubscribed(context) && deviceProvider.isPremium();
	}
}
