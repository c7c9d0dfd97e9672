package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class SlidingPreferenceCallback implements ActionBarCallback {

	final SlidingBasePreferenceActivity activity;

	SlidingPreferenceCallback(SlidingBasePreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged() {
		// Delegates to the activity's static handler, passing the activity bound at construction.
		SlidingBasePreferenceActivity.handleDrawerStateChanged(activity);
	}

}
