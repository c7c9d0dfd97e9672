package com.mirorix.vipre.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

/**
 * Base class for preference settings hosted in an activity or a fragment.
 * Monitors the device configuration SQLite database and listens for
 * preference changes, passing the current configuration to overridable
 * callbacks.
 */
public class BasePreferencesImpl extends PreferenceHelper implements OnSharedPreferenceChangeListener, ContentChangeListener {

	// Debugging
	private static final String TAG = "com.mirorix.vipre.ui.BasePreferencesImpl";
	/**
	 * Static, so every instance shares it. It stays false until the first onCreate2 reads
	 * R.bool.debug, and the last instance created sets it for all.
	 */
	private static boolean debugLogging = false;

	// Handle logging
	public static void logDebug(String tag, String msg) {
		// Gate every debug message on the shared flag so release builds log nothing.
		if (debugLogging != false) {
			Log.d(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg, Throwable tr) {
		if (debugLogging != false) {
			Log.d(tag, msg, tr);
		}
	}

	// Database Helper
	protected DatabaseHelper database;

	// Listen to preference changes
	private SharedPreferences preferences;

	// Keep track of updates to the configuration database
	private FragmentOrActivityContentObserver deviceConfigObserver;
	private Uri deviceConfigUri;

	protected BasePreferencesImpl(PreferenceActivity activity) {
		super(activity);
	}

	protected BasePreferencesImpl(PreferenceFragment fragment) {
		super(fragment);
	}

	/**
	 * Initializes the preference settings (similar to an Activity).
	 */
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		// Runs before the flag is read below, so this message is silent for the first instance
		// created.
		logDebug(TAG, "onCreate() - enter");
		super.onCreate2(savedInstanceState);
		// The flag must be set before any later lifecycle logging can appear.
		debugLogging = getResources2().getBoolean(R.bool.debug);

		// initialize database (singleton)
		database = DatabaseHelper.getInstance(getActivity().getApplicationContext());
		logDebug(TAG, "onCreate() - exit");
	}

	/**
	 * Configures itself after the preference UI has been created;
	 * <li>registers itself as the preference and content change listener</li>
	 * 
	 * Similar to an Activity.
	 */
	@Override
	public void onResume2() {
		logDebug(TAG, "onResume() - enter");
		super.onResume2();
		// Both registrations are guarded by null checks, so a repeated resume registers nothing
		// twice.
		registerDeviceConfigObserver2();
		registerPreferenceListener();
		logDebug(TAG, "onResume() - exit");
	}

	/**
	 * Cleans-up itself when the preference UI has been paused;
	 * <li>unregisters itself as the preference and content change listener</li>
	 * 
	 * Similar to an Activity.
	 */
	@Override
	public void onPause2() {
		logDebug(TAG, "onPause() - enter");
		super.onPause2();
		// Mirrors onResume2 so no content or preference callbacks arrive while paused.
		unregisterDeviceConfigObserver2();
		unregisterPreferenceListener();
		logDebug(TAG, "onPause() - exit");
	}

	/**
	 * Convenience method for Activity method;
	 * <li>getString()</li>
	 * 
	 * @param resourceId
	 *            the resource identifier
	 * @return value of the string resource
	 */
	public String getString2(int resourceId) {
		// Needs the host to be attached to an activity.
		return getActivity().getString(resourceId);
	}

	/**
	 * Convenience method for Activity method;
	 * <li>getContentResolver()</li>
	 * 
	 * @return the activity's ContentResolver instance
	 */
	public ContentResolver refreshFooter() {
		// Despite its name, this only returns the hosting activity's ContentResolver.
		return getActivity().getContentResolver();
	}

	/**
	 * Convenience method for findPreference() using string resource identifier
	 * instead of {@link CharSequence}.
	 * 
	 * @param resourceId
	 *            the resource identifier for the string resource
	 * @return An instance of the {@link Preference}
	 */
	protected Preference findPreferenceById(int resourceId) {
		// The resource string is the preference key. An unknown key yields whatever the host's
		// findPreference returns for a missing key.
		return findPreference(getString2(resourceId));
	}

	/**
	 * Gets the application preferences (SharedPreferences instance).
	 * 
	 * @return the {@link SharedPreferences} instance for the application
	 *         Context.
	 */
	protected SharedPreferences getDefaultPreferences() {
		// Uses the application context so activity and fragment hosts read the same default
		// preferences file.
		Context context = getActivity().getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Gets an instance of the Resource class for accessing internal
	 * application resources like drawable (icons, images, etc.).
	 * 
	 * @return an instance of the {@link Resources} class for the application
	 */
	protected Resources getResources2() {
		return getActivity().getResources();
	}

	/**
	 * Sets a (application) key-pair value pair. The value is of type string.
	 * 
	 * @param preferences
	 *            the {@link SharedPreferences} instance for the application
	 * @param key
	 *            the unique string identifing the value
	 * @param value
	 *            the value to set
	 */
	protected static void setSharedPreference(SharedPreferences preferences, String key, String value) {
		Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(key, value);
		// commit() writes synchronously on the calling thread. While this class is resumed, a
		// changed value also reaches onSharedPreferenceChanged.
		preferencesEditor.commit();
		logDebug(TAG, "setSharedPreference:" + key + " = " + value);
	}

	/**
	 * Sets a (application) key-pair value pair. The value is of type boolean.
	 * 
	 * @param preferences
	 *            the {@link SharedPreferences} instance for the application
	 * @param key
	 *            the unique string identifing the value
	 * @param value
	 *            the value to set
	 */
	protected static void setSharedPreference(SharedPreferences preferences, String key, boolean value) {
		Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(key, value);
		preferencesEditor.commit();
		logDebug(TAG, "setSharedPreference:" + key + " = " + value);
	}

	/**
	 * Update the device configuration database table.
	 * 
	 * @param providerInfo
	 *            the device configuration to store
	 * @return the number of rows updated
	 */
	protected int updateDeviceConfig(DeviceConfigurationProvider providerInfo) {
		// Targets one row by id. For example, provider id 3 gives CONTENT_URI followed by "/3".
		Uri uri = DeviceConfigurationProvider.CONTENT_URI.buildUpon()
				.appendPath(Long.toString(providerInfo.getId())).build();
		// Selection and arguments are null, so the id path alone picks the row.
		return refreshFooter().update(uri, providerInfo.getValues(), null, null);
	}

	/**
	 * Register the preference update listener to monitor changes to application
	 * preferences.
	 */
	protected void registerPreferenceListener() {
		// The preferences field doubles as the "registered" flag, which makes repeated calls
		// harmless.
		if (preferences == null) {
			logDebug(TAG, "registerOnSharedPreferenceChangeListener() - registering shared preference change listener");
			preferences = getDefaultPreferences();
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Unregisters the preference update listener.
	 */
	protected void unregisterPreferenceListener() {
		if (preferences != null) {
			logDebug(TAG, "unregisterOnSharedPreferenceChangeListener() - unregistering shared preference change listener");
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			// Cleared so the next register call fetches the preferences again and re-registers.
			preferences = null;
		}
	}

	/**
	 * Callback with the current device configuration after a preference has
	 * changed.
	 * 
	 * @param preferences
	 *            the {@link SharedPreferences} instance for the application
	 * @param key
	 *            the unique string identifing the value
	 * @param providerInfo
	 *            the device configuration
	 */
	protected synchronized void onDeviceConfigLoaded(SharedPreferences preferences, String key, DeviceConfigurationProvider providerInfo) {
	}

	/**
	 * Called whenever a preference value has changed for the application.
	 * 
	 * @param preferences
	 *            the {@link SharedPreferences} instance for the application
	 * @param key
	 *            the unique string identifing the value has changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// re-sync the current device configuration with the preference database
		Cursor cursor = DeviceConfigurationProvider.queryConfiguration(refreshFooter());
		// With a null or empty cursor, onDeviceConfigLoaded is not called at all.
		if (cursor != null) {
			try {
				// Only the first configuration row is used.
				if (cursor.moveToFirst()) {
					DeviceConfigurationProvider providerInfo = DeviceConfigurationProvider.loadFromCursor(cursor);
					onDeviceConfigLoaded(preferences, key, providerInfo);
				}
			} finally {
				// Closed in finally so the cursor is released even if the callback throws.
				cursor.close();
			}
		}
	}

	/**
	 * Gets the content uri for the currently installed provider.
	 * 
	 * @return the {@link Uri} describing the content provider
	 */
	private Uri getDeviceConfigUri() {
		// Computed on first use and kept for the lifetime of this object, so the observer always
		// watches the provider id read at that time.
		if (deviceConfigUri == null) {
			DeviceConfigurationProvider providerInfo = DeviceConfigurationProvider.load(refreshFooter());
			deviceConfigUri = DeviceConfigurationProvider.CONTENT_URI.buildUpon()
					.appendPath(Long.toString(providerInfo.getId())).build();
		}
		return deviceConfigUri;
	}

	/**
	 * Monitors the provider for updates in configuration, so current
	 * preferences can be updated to reflect those changes.
	 */
	protected void registerDeviceConfigObserver2() {
		if (deviceConfigObserver == null) {
			logDebug(TAG, "registerDeviceConfigObserver() - registering device configuration local content observer");
			// The URI is resolved here, on first registration.
			deviceConfigObserver = FragmentOrActivityContentObserver.registerObserver3(getActivity(), this, getDeviceConfigUri());
		}
	}

	/**
	 * Unregisters the observer for the currently installed provider.
	 */
	protected void unregisterDeviceConfigObserver2() {
		if (deviceConfigObserver != null) {
			logDebug(TAG, "unregisterDeviceConfigObserver() - unregistering device configuration local content observer");
			refreshFooter().unregisterContentObserver(deviceConfigObserver);
			deviceConfigObserver = null;
		}
	}

	/**
	 * Called whenever a content provider has been updated.
	 * 
	 * @param providerInfo
	 *            the current device configuration
	 */
	protected synchronized void onDeviceConfigUpdated(DeviceConfigurationProvider providerInfo) {
	}

	/**
	 * Called when the device configuration settings have changed.
	 */
	@Override
	public void onContentChanged(boolean onlySelf) {
		// onlySelf is ignored. Every notification fetches the configuration again from the
		// provider.
		logDebug(TAG, "onChange() - enter");
		// sync the current device configuration with the preferences
		DeviceConfigurationProvider providerInfo = DeviceConfigurationProvider.load(refreshFooter());
		// The hook is synchronized on this object, like onDeviceConfigLoaded, so subclass
		// overrides of the two do not run at once.
		onDeviceConfigUpdated(providerInfo);
		logDebug(TAG, "onChange() - exit");
	}

}
