/*
 * Adapts ActionBarCompat to the platform action bar: no custom buttons are built, no items are
 * hidden, and the home display options are set on the real ActionBar.
 */
package com.mirorix.vipre.ui.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarHoneycomb extends ActionBarCompat {
	private Menu currentMenu;

	protected ActionBarHoneycomb(Activity context) {
		super(context);
	}

	@Override
	public void populateMenu(Bundle savedInstanceState) {
	}

	@Override
	public boolean splitMenu(int menuId, int freeSlots, Menu menu) {
		currentMenu = menu;

		// all items are added to action bar
		boolean result =  super.splitMenu(0, -1, menu);

		return result;
	}

	@Override
	public boolean showOverflow(MenuItem menuItem) {
		menuItem.getItemId();

		return super.showOverflow(menuItem);
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// The base class returns true only for the menu key, and this override returns false for
		// it, so the result is false for every key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key is not consumed here
			handled = false;
		}
		else {
			handled = super.handleKeyEvent(keyCode, event);
		}
		return handled;
	}

	@Override
	public void clearIntent() {
		super.clearIntent();
		if (activity.getActionBar() != null) {
			// The flags and mask together turn logo and home on and home-as-up off, and leave all
			// other options unchanged.
			activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME, (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (activity.getActionBar() != null) {
			// Turns logo and home-as-up on; home visibility is outside the mask and keeps its
			// current value.
			activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP, (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP));
		}
	}
	
	@Override
	public void setStripColor(int stripColor) {
		// Large screens keep their strip colour unchanged.
		if (DialogUtils.isLargeScreen(activity))
			return;

		super.setStripColor(stripColor);
	}
}
