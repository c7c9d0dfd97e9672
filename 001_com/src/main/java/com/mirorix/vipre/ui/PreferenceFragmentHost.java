/*
 * Adapts a PreferenceFragment to PreferenceHost, forwarding resource loading and preference lookup
 * to the fragment and reaching the activity through it.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Wrapper for using a PreferenceFragment to host a settings panel.
 */
public class PreferenceFragmentHost implements PreferenceHost {

	private final PreferenceFragment fragment;


	public PreferenceFragmentHost(PreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
   public void addPreferencesFromResource(int preferencesResId) {
	   fragment.addPreferencesFromResource(preferencesResId);
   }

	@Override
	public final Activity getActivity() {
		// Returns whatever the fragment reports, which is null while the fragment is not attached
		// to an activity.
		return fragment.getActivity();
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return fragment.findPreference(key);
	}

	@Override
	public boolean isActivityHost() {
		return false;
	}
	
}
