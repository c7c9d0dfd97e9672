/*
 * Runs the privacy preference screen for either an activity or a fragment host. onResume2 starts
 * watching the device's detail record and calls refreshState, which sets the title and category
 * preferences from the device's premium flag and binds PrivacyService when premium; onPause2 stops
 * the watch and onDestroy2 unbinds. Replies from the service reach clientMessenger, whose
 * PreferencesMessageHandler stores them in scanResults and updates the screen.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

public class PrivacyPreferencesImpl extends BasePreferencesImpl {
	private FragmentOrActivityContentObserver dataLoader = null;

	/**
	 * Latest scan result bundle, written by PreferencesMessageHandler when a scan completes.
	 */
	Bundle scanResults;

    boolean serviceBound = false;
    
    Messenger serviceMessenger = null;
    /**
     * Given to the service as the reply address; its handler runs on the looper of the thread that
     * creates this object.
     */
    final Messenger clientMessenger = new Messenger(new PreferencesMessageHandler(this));
    private final ServiceConnection serviceConnection = new PrivacyServiceConnection(this);

	protected PrivacyPreferencesImpl(PreferenceActivity host) {
		super(host);
	}
	
	protected PrivacyPreferencesImpl(PreferenceFragment host) {
		super(host);
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "onCreate() - enter");

		// Load the preferences from an XML resource
		
		if (isActivityHost()) {
			addPreferencesFromResource(R.xml.privacy_explorer_preference);
		}
		else {
			addPreferencesFromResource(R.xml.privacy_explorer_preference_with_fragments);
		}

		logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "onCreate() - exit");
	}

	@Override
	public void onResume2() {
		super.onResume2();

		getDeviceConfigUri();
		refreshState();
	}

	@Override
	public void onPause2() {
		super.onPause2();

		stopDataLoader();
	}
	
	@Override
	public void onDestroy2() {
		super.onDestroy2();
		unbindPrivacyService();
	}
	
	void setBusy(boolean busy) {
		getActivity().setProgressBarIndeterminateVisibility(busy);
	}

	private void getDeviceConfigUri() {
		// The null check keeps a second onResume2 from registering another observer before
		// onPause2 has removed the first.
		if (null == dataLoader) {
			DeviceProvider device = DeviceProvider.getDevice(refreshFooter());

			// Appends the device id as a path segment, e.g. id 42 gives the detail URI followed by
			// /42.
			Uri uri = DeviceProvider.DETAIL_URI.buildUpon()
					.appendPath(Long.toString(device.getId())).build();

			dataLoader = FragmentOrActivityContentObserver.registerObserver3(getActivity(), new PrivacySettingsListener(this), uri);
		}
	}

	private void stopDataLoader() {
		if (null != dataLoader) {
			FragmentOrActivityContentObserver.unregisterObserver(dataLoader);
			dataLoader = null;
		}
	}
	
	final void refreshState() {
		DeviceProvider device = DeviceProvider.getDevice(refreshFooter());
		boolean isPremium = device.isPremium();
		
		updateTitle(isPremium);
		setCategoriesEnabled(isPremium);	
		bindPrivacyService();
	}

	private void updateTitle(boolean premiumState) {
		Preference titlePref = findPreference("title");

		if (titlePref != null) {
			
			// Non-premium devices get the header title with the non-premium text appended directly
			// after it.
			String title = (premiumState) ?  
					getString2(R.string.preference_pe_header_title) : 
            		String.format("%1$s%2$s", getString2(R.string.preference_pe_header_title), getString2(R.string.nonpremium_append));
    		
			titlePref.setTitle(title);
		}
	}
	
	private void setCategoriesEnabled(boolean isPremium) {
		String[] keys = PrivacyCategories.categoryKeys;
	    
	    for (String key : keys) {
	        // Each category key must name a preference in the loaded layout, or findPreference
	        // returns null here.
	        findPreference(key).setEnabled(isPremium);
	    }
	}
	
	/** 
	 * Binds to the privacy service if it is not bound yet and the device is premium.
	 */
	 
	private void bindPrivacyService() {
		if (! serviceBound && DeviceProvider.getDevice(refreshFooter()).isPremium()) {
			Activity host = getActivity();
			Intent ssIntent = new Intent(host, PrivacyService.class);
	        // BIND_AUTO_CREATE starts the service if it is not running; serviceConnection is told
	        // when the link is made.
	        host.bindService(ssIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindPrivacyService() {
		if (serviceBound) {
	    	getActivity().unbindService(serviceConnection);
	        serviceBound = false;
	    }
	}
}
