/*
 * Adapts a PreferenceActivity to PreferenceHost by forwarding resource loading and preference
 * lookup to it and returning the activity itself as the host activity.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Wrapper for using PreferenceActivity to host a settings panel.
 */
public class PreferenceActivityHost implements PreferenceHost {

	private final PreferenceActivity activity;

	public PreferenceActivityHost(PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		activity.addPreferencesFromResource(preferencesResId);
	}

	@Override
	public final Activity getActivity() {
		return activity;
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return activity.findPreference(key);
	}

	/**
	 * Reports true so callers can tell this host from the fragment-based one, which reports false.
	 */
	@Override
	public boolean isActivityHost() {
		return true;
	}

}
