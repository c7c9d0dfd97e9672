package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;

/**
 * The host must be able to return an activity that is utilizing the Preference
 * implementation as the content UI.
 */
public interface PreferenceHost {

	/**
	 * Inflates preferences from an XML resource into the host's screen.
	 */
	public void addPreferencesFromResource(int preferencesResId);

	/**
	 * Get the hosting activity.
	 * 
	 * @return the Activity running the content UI
	 */
	public Activity getActivity();

	/**
	 * Find a preference within the UI.
	 * 
	 * @param key
	 *            the preference tag
	 * @return the preference or null if not found
	 */
	public Preference findPreference(CharSequence key);

	/**
	 * True when a PreferenceActivity hosts the settings, false when a PreferenceFragment does.
	 */
	public boolean isActivityHost();

}
