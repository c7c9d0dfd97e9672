package com.mirorix.vipre.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingActivityHelper;
import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;

/**
 * Fragment activity with a sliding menu, built on the SlidingMenu library.
 */
public class SlidingBaseFragmentActivity extends BaseFragmentActivity implements SlidingActivityBase {

	private static final String logTag = SlidingBaseFragmentActivity.class.getCanonicalName();

	// Titles of the menu entries that belong to premium features.
	String activityMonitorTitle 	= "Activity Monitor";
	String lostDeviceTitle 			= "Lost Device";
	String backupTitle				= "Backup";
	
	ListView menuList;
	
	public int selectedPosition;
	private SlidingActivityHelper slidingHelper;
	
	boolean hasPremium;

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper must exist before super.onCreate runs, because the setContentView and
		// findViewById overrides here route through it and may be called from there.
		slidingHelper = new SlidingActivityHelper(this);
		super.onCreate(savedInstanceState);
		slidingHelper.onCreate(savedInstanceState);
		// With false, the action bar stays in place and only the content below it slides.
		setSlidingActionBarEnabled(false);
		
		// Premium state is read here and again in onResume, so it follows license changes made
		// while this screen was in the background.
		updatePremiumState();
		
		// Ready to slide
		setBehindContentView(R.layout.sliding_menu_frame);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onPostCreate(android.os.Bundle)
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
		logMessage(logTag, "onPostCreate() - enter");
		Intent intent = getIntent();
		// Defaults to the first row when the launching intent has no SELECTED_MENU_POSITION;
		// switchActivity adds that extra to every screen it starts.
		int selectedPos = 0;
		if (intent.hasExtra("SELECTED_MENU_POSITION")) {
			selectedPos = intent.getIntExtra("SELECTED_MENU_POSITION", 0);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(1);

		// Inflated without a parent, so the root's layout attributes are not applied; setMenu
		// places the list in the menu container.
		menuList = (ListView)getLayoutInflater().inflate(R.layout.list, null);
		sm.setMenu(menuList);

		// Initialise the adapter with the menu items.
		// NOTE: That these items are *not* the main menu items!
		BadgedMenuAdapter menuAdapter = new BadgedMenuAdapter(this);
		menuList.setAdapter(menuAdapter);
		menuList.setItemChecked(selectedPos, true);
		selectedPosition = menuList.getCheckedItemPosition();
		
		// getClass returns the runtime subclass, so the listener compares menu targets against the
		// concrete screen, not this base class.
		Class<? extends SlidingBaseFragmentActivity> currentClass = this.getClass();
		menuList.setOnItemClickListener(new SlidingMenuItemClickListener(this, menuAdapter, currentClass));
		
		getMenuHelper().onStart();

		SlidingMenuCallback callback = new SlidingMenuCallback(SlidingBaseFragmentActivity.this);
		getMenuHelper().setCallback(callback);
	}

	/** 
	 * Launches the activity of the clicked menu item and hides the menu.
	 * @param currentClass - origin class
	 * @param menuList - the menu list getting selected. 
	 * @param menuAdapter - adapter for the menu list
	 * @param menuItem - the item getting clicked
	 * @param position - the position of the item clicked
	 */
	final void switchActivity(Class<?> currentClass, ListView menuList, SlidingMenuAdapter menuAdapter, MenuItem2 menuItem, int position) {
		// The row is checked even when the target is the current screen.
		this.menuList.setItemChecked(position, true);

		// Switch, if the activity differs from the current one
		if (currentClass != menuItem.targetClass) {
			// Classes are compared by reference; choosing the entry for the current screen starts
			// nothing and only toggles the menu.
			Intent intent;
			// An intent prebuilt on the item is used in place, so the flags and position set below
			// stay on that item's intent object.
			if (menuItem.intent != null)
				intent = menuItem.intent;
			else
				intent = new Intent(menuAdapter.getContext(), menuItem.targetClass);

			// CLEAR_TOP brings an existing instance of the target forward and closes the
			// activities above it instead of stacking a new copy; setFlags replaces any flags the
			// item's intent had.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The new screen reads this in onPostCreate to check the same row.
			intent.putExtra("SELECTED_MENU_POSITION", position);
			startActivity(intent);

			// Has to follow startActivity directly to apply to this transition.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

			// Override keepsOnSwitch() to determine whether to keep the current Activity open or to finish() it.
			if(!keepsOnSwitch()) {
				logMessage(logTag, "finishing "+currentClass.getCanonicalName());
				// Result code 42: a parent that started this screen with request code 42 sees
				// resultCode == requestCode and finishes as well.
				setResult(42, new Intent());
				finish();
			}
		}

		// just collapse the slidingmenu
		toggle();
	}
	
	/**
	 * Any result whose code equals its request code is passed up with 42, so a chain of screens
	 * opened for result with code 42 closes together.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) 
	{
		// A child that finished because of a menu switch makes this activity finish as well
		if (resultCode == requestCode)
		{
			setResult(42, new Intent());
			finish();
		
		}
		
    }

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		updatePremiumState();
		logMessage(logTag, "onResume()");

		// When activity resumes, restore the menu row of this screen
		if ( null != menuList ) 
		{
			// Every resume checks selectedPosition again, the row taken from the launch intent.
			menuList.setItemChecked(selectedPosition, true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		logMessage(logTag, "onPause()");
	}
	
	/**
	 * Should return true if the activity
	 * {@link #switchActivity(Class, ListView, SlidingMenuAdapter, MenuItem2, int)}
	 * should keep the original activity running in memory and not finish().
	 * 
	 * Default value is false.
	 *
	 */
	protected boolean keepsOnSwitch() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#findViewById(int)
	 */
	@Override
	public View findViewById(int id) {
		// The normal content is searched first; only ids not found there are looked up through the
		// helper.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingHelper.findViewById(id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int id) {
		// Every setContentView variant ends in the two-argument one, so the helper always
		// registers the current above view.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setContentView(android.view.View)
	 */
	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		slidingHelper.registerAboveContentView(v, params);
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(int)
	 */
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View)
	 */
	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// Behind content goes only to the helper, not to the window.
		slidingHelper.setBehindContentView(v, params);
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#getSlidingMenu()
	 */
	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#toggle()
	 */
	@Override
	public void toggle() {
		slidingHelper.toggle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#showContent()
	 */
	@Override
	public void showContent() {
		slidingHelper.showContent();
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#showMenu()
	 */
	@Override
	public void showMenu() {
		slidingHelper.showMenu();
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#showSecondaryMenu()
	 */
	@Override
	public void showSecondaryMenu() {
		slidingHelper.showSecondaryMenu();
	}

	/*
	 * (non-Javadoc)
	 * @see com.slidingmenu.lib.app.SlidingActivityBase#setSlidingActionBarEnabled(boolean)
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		slidingHelper.setSlidingActionBarEnabled(b);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper sees key releases first; only keys it does not handle reach the superclass.
		boolean b = slidingHelper.onKeyUp(keyCode, event);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirorix.vipre.ui.BaseFragmentActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button opens or closes the menu instead of navigating up.
				toggle();
				bRet =  true;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		return bRet;
	}

	/**
	 * Toggles the sliding menu.
	 */
	void toggleMenu() {
		toggle();
	}

	private void updatePremiumState() {
		DeviceConfigurationProvider config = DeviceConfigurationProvider.load(getContentResolver());
		// Premium needs both a license and the feature enabled; either one false gives false.
		hasPremium = config.hasPremiumLicense() && config.isPremiumEnabled();
	}

}
