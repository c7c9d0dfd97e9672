/*
 * Preference-screen base that mirrors the fragment-activity base. It reports lifecycle steps to
 * Analytics and ErrorReports, and builds an ActionBarCompat helper in onCreate that later
 * callbacks use. Up navigation goes to a parent class held in a static field. While resumed, it
 * watches the current device's detail URI, and each change runs updatePremiumLogo through
 * PremiumLogoListener.
 */
package com.mirorix.vipre.tracking;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.resources.DrawableResources;
import com.mirorix.vipre.resources.MenuResources;
import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.ErrorReports;

/**
 * A PreferenceActivity that enables tracking and handles menu overflow
 * detection.
 *
 */
@SuppressWarnings("deprecation")
public class TrackedPreferenceActivity extends PreferenceActivity {
	/**
	 * Index passed to splitMenu in portrait; landscapeIndex is used in every other orientation.
	 * Subclasses may change either before the menu is built.
	 */
	protected int portraitIndex = 0;
	protected int landscapeIndex = 2;

	//===========
	// Instances
	//===========
	private ActionBarCompat menuHelper;
	private ContentChangeListener observerListener = new PremiumLogoListener(this);
	private FragmentOrActivityContentObserver uriObserver;

	/**
	 * Needs the helper from onCreate. For eligible devices, the home icon is replaced when the
	 * helper has no action bar view, and below API 11 the helper's logo is set too. Nothing is
	 * reverted for ineligible devices.
	 */
	void updatePremiumLogo() {
		if(DeviceUtils.isDeviceEligible(getApplicationContext())){
			if(getMenuHelper().getActionBarView() == null) {
				ImageView logo = (ImageView) findViewById(android.R.id.home);
				if (logo != null) {
					logo.setImageResource(DrawableResources.ic_action_logo_premium);
				}
			}
			if(Build.VERSION.SDK_INT < 11) {
				getMenuHelper().setLogo(DrawableResources.ic_action_logo_premium);
			}
		}

	}

	/**
	 * The field is static, so the class applies to every instance created afterwards. onCreate and
	 * onOptionsItemSelected read it, and null turns Up handling off.
	 */
	public static Class setParentActivityClass(Class v){
		parentActivityClass = v;
		return parentActivityClass;
	}

	private static Class parentActivityClass = null;

	//==============
	// Activity API
	//==============

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ErrorReports.recordLifeCycle("onCreate()", this);
		super.onCreate(savedInstanceState);

		//if right sized phone, portrait mode
		if (getResources().getBoolean(BoolResources.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Analytics.getInstance().setContext(this);
		
		// onPostCreate, onKeyDown and the menu callbacks use the helper without a null check, so
		// it must exist before they run.
		menuHelper = ActionBarCompat.create(this);
		if(parentActivityClass != null) {
			Intent parentIntent = new Intent(this, parentActivityClass);
			// CLEAR_TOP makes an existing parent instance in the task come forward, and the
			// activities above it are cleared instead of a new copy being stacked.
			parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			menuHelper.setIntent(parentIntent);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		menuHelper.populateMenu(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Analytics.getInstance().activityStart(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper gets the key first; the platform default runs only if it returns false.
		return menuHelper.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * From Android 4.4 a header's fragment opens only when this allows it; the headers of this app
	 * name its own fragments.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    Object retainInstance = super.onRetainNonConfigurationInstance();
	    Analytics.getInstance().activityRetained();
	    return retainInstance; 
	}

	@Override
	protected void onStop() {
		super.onStop();

		Analytics.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.default_menu_items, menu);
		int currentDevicePos = 0;
		// Any orientation other than portrait uses landscapeIndex; with the defaults, portrait
		// passes 0 and landscape passes 2.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			currentDevicePos = portraitIndex;
		} else{
			currentDevicePos = landscapeIndex;
		}
		return menuHelper.splitMenu(MenuResources.moreoverflow_menu_item, currentDevicePos,
				menu) || super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes to the parent only when a parent class is set; otherwise the item falls
		// through to the helper and then the default handling.
		if(parentActivityClass != null) {
			if (item.getItemId() == android.R.id.home) {
				Intent i = new Intent(this, parentActivityClass);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			}
		}
		return menuHelper.showOverflow(item) || super.onOptionsItemSelected(item);
	}
	
	public ActionBarCompat getMenuHelper() {
		return menuHelper;
	}

    @Override
    public void onResume() {
        ErrorReports.recordLifeCycle("onResume()", this);
        super.onResume();

        this.updatePremiumLogo();

        DeviceProvider device = DeviceProvider.getDevice(this.getContentResolver());
        // For device id 42 this gives DETAIL_URI/42. onPause unregisters the observer registered
        // here, so the two calls must stay paired.
        Uri deviceUri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build();
        uriObserver = FragmentOrActivityContentObserver.registerObserver3(this,
                observerListener, deviceUri);
    }

    @Override
    public void onPause() {
        ErrorReports.recordLifeCycle("onPause()", this);
        super.onPause();

        FragmentOrActivityContentObserver.unregisterObserver(uriObserver);
    }

    @Override
    public void onDestroy() {
        ErrorReports.recordLifeCycle("onDestroy()", this);
        super.onDestroy();
    }
}
