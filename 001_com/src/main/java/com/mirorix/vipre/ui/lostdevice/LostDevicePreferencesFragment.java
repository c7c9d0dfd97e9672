package com.mirorix.vipre.ui.lostdevice;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment host of the lost-device settings, the pane of the large-screen lost_device_headers.
 * The helper loads lost_device.
 */
public class LostDevicePreferencesFragment extends PreferenceFragment {

	private final LostDeviceSettingsHelper settingsHelper = new LostDeviceSettingsHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsHelper.onCreate2(savedInstanceState);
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
