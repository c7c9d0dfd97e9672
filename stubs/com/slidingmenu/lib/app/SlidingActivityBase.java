package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingActivityBase: what an activity with a sliding menu
 * offers, written from the app's sliding activities.
 */
public interface SlidingActivityBase {

	void setContentView(View view);

	void setContentView(View view, ViewGroup.LayoutParams params);

	void setBehindContentView(int layoutResId);

	void setBehindContentView(View view);

	void setBehindContentView(View view, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
