/*
 * Forwards a bar button click to the activity as an options-panel selection, so bar buttons and
 * menu items share one handling path.
 */
package com.mirorix.vipre.ui.utils;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

// remembers the clicked view as the anchor for the overflow popup
class MenuItemClickListener implements View.OnClickListener {
	final ActionBarCompat menuHelper;
	final MenuItem menuItem;

	MenuItemClickListener(ActionBarCompat menuHelper, MenuItem menuItem) {
		this.menuHelper = menuHelper;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View view) {
		// Set before forwarding, so a showOverflow call made during the selection anchors its
		// popup at this button.
		menuHelper.anchorView = view;
		menuHelper.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
	}
}
