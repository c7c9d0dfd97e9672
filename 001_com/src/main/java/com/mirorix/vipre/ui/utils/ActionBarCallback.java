package com.mirorix.vipre.ui.utils;

/**
 * Told when the compat action bar's home button is pressed, in place of navigating to the parent
 * screen.
 */
public interface ActionBarCallback {

	void onNavigateUp();
}
