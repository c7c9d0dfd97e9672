package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class SlidingPreferenceCallback implements ActionBarCallback {

	final SlidingBasePreferenceActivity activity;

	SlidingPreferenceCallback(SlidingBasePreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNavigateUp() {
		// The home button opens or closes the sliding menu of the activity bound at construction.
		activity.toggleMenu();
	}

}
