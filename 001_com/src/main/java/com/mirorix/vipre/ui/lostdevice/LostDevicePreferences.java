/*
 * Preference activity that hands its lifecycle to a LostDeviceSettingsHelper: onCreate builds the
 * screen, onResume syncs state and starts watching the device row, and onPause stops watching.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.os.Bundle;

import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class LostDevicePreferences extends SlidingBasePreferenceActivity {

	final LostDeviceSettingsHelper settingsHelper = new LostDeviceSettingsHelper(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settingsHelper.onCreate2(savedInstanceState);
		
		getMenuHelper().setTitle(null, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		settingsHelper.onResume2();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		settingsHelper.onPause2();
	}
}
