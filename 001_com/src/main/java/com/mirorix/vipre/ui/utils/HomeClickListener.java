package com.mirorix.vipre.ui.utils;

import android.view.View;

// the compat action bar's home button and logo
class HomeClickListener implements View.OnClickListener {
	final ActionBarCompat menuHelper;

	HomeClickListener(ActionBarCompat menuHelper) {
		this.menuHelper = menuHelper;
	}

	@Override
	public void onClick(View view) {
		menuHelper.navigateUp();
	}
}
