package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class SlidingMenuCallback implements ActionBarCallback {

	final SlidingBaseFragmentActivity activity;

	SlidingMenuCallback(SlidingBaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNavigateUp() {
		// The home button opens or closes the sliding menu of the activity bound at construction.
		activity.toggleMenu();
	}

}
