package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingActivityHelper, written from the app's sliding
 * activities: it builds the activity's SlidingMenu, and in onPostCreate moves the activity's
 * content (with the action bar too, if setSlidingActionBarEnabled(true)) above the menu.
 */
public class SlidingActivityHelper {

	private static final String MENU_SHOWING = "SlidingActivityHelper.menuShowing";

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View aboveView;
	private boolean slidingActionBarEnabled = true;
	private boolean attached;

	public SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		attach();
		if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_SHOWING)) {
			slidingMenu.showMenu();
		}
	}

	private void attach() {
		ViewGroup frame;
		View content;
		if (slidingActionBarEnabled) {
			frame = (ViewGroup) activity.getWindow().getDecorView();
			content = frame.getChildAt(0);
		} else {
			frame = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			content = aboveView;
		}
		if (slidingMenu.getParent() != null) {
			((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
		}
		if (content != null) {
			frame.removeView(content);
			slidingMenu.setContent(content);
		}
		frame.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		attached = true;
	}

	/** Finds a view of the menu, which is outside the activity's views until onPostCreate. */
	public View findViewById(int id) {
		return slidingMenu == null ? null : slidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	/** Takes note of the activity's content view; one set after onPostCreate is moved above the menu too. */
	public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
		aboveView = view;
		if (attached && !slidingActionBarEnabled) {
			attach();
		}
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** This sliding menu has no secondary (right-hand) menu, so the content stays in view. */
	public void showSecondaryMenu() {
		slidingMenu.showContent();
	}

	/** Whether the action bar slides with the content; takes effect in onPostCreate. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}

	/** Back closes a menu that shows. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
