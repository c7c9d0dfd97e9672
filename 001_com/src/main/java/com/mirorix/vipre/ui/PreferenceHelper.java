package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.utils.ErrorReports;

/**
 * Provides support for using PreferenceFragment in two modes:
 * <ul>
 * <li>Hosting in a fragment Activity</li>
 * <li>Hosting in an Activity</li>
 * </ul>
 * This wraps around extending either from
 * PreferenceActivity or PreferenceFragment.
 */
public class PreferenceHelper {

	/**
	 * Chosen by the constructor and never reassigned in this class. All host-dependent calls go
	 * through it.
	 */
	PreferenceHost host;

	public PreferenceHelper(PreferenceActivity activity) {
		host = new PreferenceActivityHost(activity);
	}

	public PreferenceHelper(PreferenceFragment fragment) {
		host = new PreferenceFragmentHost(fragment);
	}

	/**
	 * Lets callers branch on the hosting mode without knowing which constructor was used.
	 */
	public boolean isActivityHost() {
		return host.isActivityHost();
	}

	public void addPreferencesFromResource(int preferencesResId) {
		host.addPreferencesFromResource(preferencesResId);
	}

	public final Activity getActivity() {
		return host.getActivity();
	}

	public Preference findPreference(CharSequence key) {
		return host.findPreference(key);
	}

	/**
	 * Similar to Activity and Fragment method.
	 * 
	 * @param savedInstanceState
	 *            Current saved instance state (if any)
	 */
	public void onCreate2(Bundle savedInstanceState) {
		// Lifecycle methods record themselves in ErrorReports. Overrides should call super to keep
		// that trail, as BasePreferencesImpl does.
		ErrorReports.recordLifeCycle("onCreate()", this);
	}

	/**
	 * Similar to Activity and Fragment method.
	 * 
	 * @param savedInstanceState
	 *            Current saved instance state for the activity
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Similar to Activity and Fragment method.
	 * 
	 * @param savedInstanceState
	 *            Current saved instance state for the activity
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Similar to Activity and Fragment method.
	 */
	public void onDestroy2() {
		// Only onCreate2, onPause2, onResume2 and onDestroy2 are recorded. The other lifecycle
		// methods do nothing here.
		ErrorReports.recordLifeCycle("onDestroy()", this);
	}

	/**
	 * Similar to Activity and Fragment method.
	 */
	public void onStart() {
	}

	/**
	 * Similar to Activity and Fragment method.
	 */
	public void onStop() {
	}

	/**
	 * Similar to Activity and Fragment method.
	 */
	public void onPause2() {
		ErrorReports.recordLifeCycle("onPause()", this);
	}

	/**
	 * Similar to Activity and Fragment method.
	 */
	public void onResume2() {
		ErrorReports.recordLifeCycle("onResume()", this);
	}

}
