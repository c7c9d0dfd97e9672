package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class SlidingMenuCallback implements ActionBarCallback {

	final SlidingBaseFragmentActivity activity;

	SlidingMenuCallback(SlidingBaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged() {
		// Delegates to the activity's static handler, passing the activity bound at construction.
		SlidingBaseFragmentActivity.handleDrawerStateChanged(activity);
	}

}
