package com.mirorix.vipre.ui.utils;

import android.view.Window;

import com.mirorix.vipre.ui.actionsheet.ActionItem;
import com.mirorix.vipre.ui.actionsheet.ActionListener;

// hands an item picked in the overflow popup to the activity as a menu selection
class OverflowItemListener implements ActionListener {
	final ActionBarCompat menuHelper;

	OverflowItemListener(ActionBarCompat menuHelper) {
		this.menuHelper = menuHelper;
	}

	@Override
	public void onItemClick(ActionItem action) {
		menuHelper.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, action.getMenuItem());
	}
}
