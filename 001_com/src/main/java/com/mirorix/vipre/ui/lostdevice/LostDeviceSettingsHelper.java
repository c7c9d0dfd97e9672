/*
 * Drives the lost-device preference screen for either a PreferenceActivity or a
 * PreferenceFragment. onCreate2 loads the XML and wires the listeners. onResume2 syncs the
 * checkboxes with the real device-admin status and registers a content observer on this device's
 * provider row, which onPause2 removes. updatePreferences recomputes titles, enabled states and
 * the failed-password threshold, then passes the combined switch (intruder alert checked and admin
 * active) and the threshold to IntruderAlertService.configure. onPreferenceChange does the same
 * for user edits, using the incoming value because the stored one is not yet saved.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertService;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

public class LostDeviceSettingsHelper extends BasePreferencesImpl implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	/**
	 * Non-null only between onResume2 and onPause2; the null check in getDeviceConfigUri keeps a
	 * repeated resume from registering a second observer.
	 */
	private FragmentOrActivityContentObserver deviceObserver = null;
	
	/**
	 * The two constructors let the same helper serve an activity-based screen and a fragment-based
	 * one.
	 */
	public LostDeviceSettingsHelper(PreferenceActivity preferenceActivity) {
		super(preferenceActivity);
	}

	public LostDeviceSettingsHelper(PreferenceFragment preferenceFragment) {
		super(preferenceFragment);
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        Log.d("LostDevicePref", "onCreate:  addPreferenceFromResource.");
        // Must run before the findPreference lookups below, which find nothing until the XML is
        // loaded.
        addPreferencesFromResource(R.xml.lost_device);
        
        // Listen to changes to the device admin preference ...
        Preference devAdminPref1 = findPreference("device_admin_enabled_key");
        if(devAdminPref1 != null) {
        	devAdminPref1.setOnPreferenceChangeListener(this);
        }
        
        // Click on the manage Screen Lock button ...
        Preference manageScreenLockPref = findPreference("lost_device_manage_screen_lock_key");
        if(manageScreenLockPref != null) {
        	manageScreenLockPref.setOnPreferenceClickListener(this);
        	
        	int state = IntruderAlertService.getPasswordQuality(getActivity());
        	// Any lock quality above PASSWORD_QUALITY_UNSPECIFIED selects the secure summary; with
        	// no screen lock the plain summary is shown.
        	manageScreenLockPref.setSummary(state > DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ? R.string.lost_device_manage_screen_lock_secure_summary : R.string.lost_device_manage_screen_lock_summary);
        }
        
        // Listen to changes to the Intruder Alert enabled preference ...
        Preference intruderPref1 = findPreference("lost_device_intruder_alert_enable_key");
        if(intruderPref1 != null) {
        	intruderPref1.setOnPreferenceChangeListener(this);
        	
        	int state = IntruderAlertService.getPasswordQuality(getActivity());
        	// With no screen lock the quality equals UNSPECIFIED and the intruder alert checkbox
        	// is greyed out.
        	intruderPref1.setEnabled(state != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        }
        
        // Listen to changes to the Intruder Alert Password threshold preference ...
        Preference passThreshPref = findPreference("lost_device_intruder_alert_failed_password_threshold_key");
        if(passThreshPref != null) {
        	passThreshPref.setOnPreferenceChangeListener(this);
    		
    		// Read Preference value ...
            String thresh = ((ListPreference) passThreshPref).getValue();
    		// An unset value reads as 0 here, but onResume2 then calls updatePreferences, which
    		// rewrites this summary using its own default of 3. A non-numeric stored value would
    		// throw NumberFormatException.
    		Integer threshValue = thresh == null ? 0 : new Integer(thresh);  
    		
    		// Format summary message ...
    	    final String summary = getString2(R.string.lost_device_intruder_alert_failed_password_threshold_summary_format);
    	    // For a stored value of "5", the resource format is filled with the integer 5.
    	    passThreshPref.setSummary(String.format(summary, threshValue));
        }
    }
	
	@Override
	public void onResume2() {
		super.onResume2();
		// Uses the live admin status rather than the stored checkbox, since admin can be revoked
		// in system settings while this screen is away.
		updatePreferences(DeviceAdmin.isAdminActive2(getActivity()));
		// Later changes to the device row re-run updatePreferences through AdminStateListener.
		getDeviceConfigUri();		
	}
	
	@Override
	public void onPause2() {
		super.onPause2();
		// Stops callbacks to a screen that is no longer in front, and resets the field so the next
		// resume registers again.
		unregisterDeviceObserver();
	}

	private void getDeviceConfigUri() {
    	if(deviceObserver == null) {
    		// The result of refreshFooter() is passed to DeviceProvider.getDevice to load this
    		// device's record, and that record's id picks the row to watch.
    		DeviceProvider deviceInstance = DeviceProvider.getDevice(refreshFooter());
    		// For example, device row 42 gives DETAIL_URI with "/42" appended.
    		Uri devConfigUri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(deviceInstance.getId())).build();
    		// AdminStateListener re-reads the admin status and calls updatePreferences each time
    		// this row's content changes.
    		deviceObserver = FragmentOrActivityContentObserver.registerObserver3(getActivity(), new AdminStateListener(this), devConfigUri);
    	}
    }
    
    private void unregisterDeviceObserver() {
    	if(deviceObserver != null) {
    		FragmentOrActivityContentObserver.unregisterObserver(deviceObserver);
    		deviceObserver = null;
    	}
    }
    
    /**
     * Update the Preference screen links depending on the device admin status
     */
    void updatePreferences(Boolean devAdminEnabled) {
    	// The checkbox mirrors the passed state, not the stored preference: onResume2 and
    	// AdminStateListener pass the live admin status, while onPreferenceChange passes the
    	// user's requested value.
    	CheckBoxPreference devAdminPref = (CheckBoxPreference)findPreference("device_admin_enabled_key");
    	devAdminPref.setChecked(devAdminEnabled);
    	
    	// Show Locked or Unlocked state of Manage Screen Lock preference ...
    	Preference manageScreenLockPref = findPreference("lost_device_manage_screen_lock_key");
        if(manageScreenLockPref != null) {
        	// Setting the same listener again is harmless; the summary is recomputed because the
        	// lock may have changed in the security settings that onPreferenceClick opens.
        	manageScreenLockPref.setOnPreferenceClickListener(this);
        	
        	int state = IntruderAlertService.getPasswordQuality(getActivity());
        	manageScreenLockPref.setSummary(state > DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ? R.string.lost_device_manage_screen_lock_secure_summary : R.string.lost_device_manage_screen_lock_summary);
        }
 
        // Non-premium devices get a suffix on the premium feature titles.
        String devSuffix = "";
        DeviceProvider device = DeviceProvider.getDevice(refreshFooter());
        if (!device.isPremium()) {
        	devSuffix = getString2(R.string.nonpremium_append);
        }
    	
    	// Enable Remote Alarm function ...
        Preference alarmPref = findPreference("lost_device_alarm");
        if (alarmPref != null) {
        	// The alarm title never gets the suffix, unlike lock, wipe, locate and intruder alert.
        	String richText = getString2(R.string.lost_device_alarm_title);
            alarmPref.setTitle(richText);
            // All four remote functions are enabled whatever the admin or premium state; only
            // their titles vary.
            alarmPref.setEnabled(true);
        }
        // Enable Remote Lock function ...
        Preference lockPref = findPreference("lost_device_lock");
        if (lockPref != null) {
    		lockPref.setEnabled(true);
    		String richText = getString2(R.string.lost_device_lock_title) + devSuffix;
    		lockPref.setTitle(richText);
        }
        // Enable Remote Wipe function ...
        Preference wipePref = findPreference("lost_device_wipe");
        if (wipePref != null) {
    		wipePref.setEnabled(true);
    		String richText = getString2(R.string.lost_device_wipe_title) + devSuffix;
    		wipePref.setTitle(richText);
        }
        // Enable Remote Location function ...
        Preference locatePref = findPreference("lost_device_locate");
        if (locatePref != null) {
    		locatePref.setEnabled(true);
    		String richText = getString2(R.string.lost_device_locate_title) + devSuffix;
    		locatePref.setTitle(richText);
        }
        // Fallback for when the list has no stored value; a stored "5" replaces it with 5.
        Integer threshValue = 3;
        // Enable Intruder Alert ...
        CheckBoxPreference intruderPref = (CheckBoxPreference) findPreference("lost_device_intruder_alert_enable_key");
        if (device.isPremium()) {
        	// Only enable it when a screen lock is set 
        	int state = IntruderAlertService.getPasswordQuality(getActivity());
        	intruderPref.setEnabled(state != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        } else {
        	// If the user is not Premium we cannot enable it at all
        	intruderPref.setEnabled(false);
        	// Forcing the checkbox off makes intruderAlertEnabled below false, so configure always
        	// receives false for non-premium devices.
        	intruderPref.setChecked(false);
        }
        String richText = getString2(R.string.lost_device_intruder_alert_enable_title) + devSuffix;
        intruderPref.setTitle(richText);
        // Read after the premium branch, so a forced uncheck is already reflected.
        boolean intruderAlertEnabled = intruderPref != null ? intruderPref.isChecked() : false;
        
        // Enable Intruder Alert Threshold ...
        ListPreference passThreshPref = (ListPreference) findPreference("lost_device_intruder_alert_failed_password_threshold_key");
        if (passThreshPref != null) {
    		// Read Preference value ...
    		String thresh1 = passThreshPref.getValue();  
    		Log.d("LostDevicePref", "failedPasswordThresholdPref value = " + thresh1);
    		threshValue = thresh1 == null ? 3 : new Integer(thresh1);
    		
    		// Format summary message ...
    	    final String summary = getString2(R.string.lost_device_intruder_alert_failed_password_threshold_summary_format);
    	    passThreshPref.setSummary(String.format(summary, threshValue));
        }
        
        // Apply the Intruder Alert state and threshold.
		Log.d("LostDevicePref", "setPreferencesEnabled:  intruderAlertEnabled = " + intruderAlertEnabled);
		Log.d("LostDevicePref", "setPreferencesEnabled:  threshold = " + threshValue);
		// The service is on only when both the checkbox and device admin are on; for example,
		// checked with admin off gives configure(false, threshold).
		IntruderAlertService.configure(intruderAlertEnabled && devAdminEnabled, threshValue);
    }

	/**
	 * onPreferenceChange (InterFace Method)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Listen for Device Admin changes ...
		if(preference.hasKey() && preference.getKey().equals("device_admin_enabled_key")) {
			// For the admin checkbox the new value is a Boolean.
			Boolean val = (Boolean)newValue;
			Log.d("LostDevicePref", "onPreferenceChange()");
			try {
				// A failure here is only printed; the method still returns true, so the checkbox
				// takes the requested value anyway.
				DeviceAdmin.setAdminEnabled(getActivity(), val.booleanValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Passes the requested state rather than re-reading admin status, so the screen
			// reflects what the user chose.
			updatePreferences(val);
		// Listen for Intruder Alert and Threshold changes ...
		} else if ((preference.hasKey() &&
			   preference.getKey().equals("lost_device_intruder_alert_enable_key")) ||
			   preference.getKey().equals("lost_device_intruder_alert_failed_password_threshold_key")) {
			// Used when neither the stored list value nor newValue supplies a threshold.
			Integer threshValue = 3;
			
			CheckBoxPreference enablePref = (CheckBoxPreference) findPreference("lost_device_intruder_alert_enable_key");
			// This is the state saved before this change, which is overridden from newValue below
			// when the enable checkbox itself is changing. Unlike in updatePreferences, admin
			// status is read live when configuring at the end.
			boolean intruderAlertEnabled = enablePref != null ? enablePref.isChecked() : false;
	        
			// Read Failed Password threshold Preference value ...
	        ListPreference passThreshPref = (ListPreference) findPreference("lost_device_intruder_alert_failed_password_threshold_key");
	        if (passThreshPref != null) {
	    		// Read Preference value ...
	    		String thresh = passThreshPref.getValue();  
	    		// This is the stored threshold from before this change, which newValue replaces
	    		// below when the list itself changed.
	    		Log.d("LostDevicePref", "failedPasswordThresholdPref thresh = " + thresh);
	    		if (thresh != null) {
	    			threshValue = new Integer(thresh);
	    			// Format summary message ...
	    			final String summary = getString2(R.string.lost_device_intruder_alert_failed_password_threshold_summary_format);
	    			passThreshPref.setSummary(String.format(summary, threshValue));
	    		}
	        }
	              
	        String key = preference.getKey();
	        if (key.equals("lost_device_intruder_alert_enable_key")) {
	        	Boolean val = (Boolean)newValue;
	        	// For example, unchecking gives a stored value of true but newValue false, so the
	        	// service is configured off.
	        	intruderAlertEnabled = val;
				Log.d("LostDevicePref", "setPreferencesEnabled:  intruderAlertEnabled = " + intruderAlertEnabled);
	        }
			
	        if (key.equals("lost_device_intruder_alert_failed_password_threshold_key")) {
	        	String threshStr = (String)newValue;
	        	if (threshStr != null) {
	        		// Changing the list from "3" to "5" reads 3 above, then takes 5 here and
	        		// updates the summary before the new value is saved.
	        		threshValue = new Integer(threshStr);
	        	
					// Format summary message ...
	    	    	final String summary = getString2(R.string.lost_device_intruder_alert_failed_password_threshold_summary_format);
	    	    	passThreshPref.setSummary(String.format(summary, threshValue));
	        	}
	    	    
				Log.d("LostDevicePref", "setPreferencesEnabled:  threshold = " + threshValue);
	        }
				   
			// Apply the Intruder Alert state and threshold.
			IntruderAlertService.configure((intruderAlertEnabled && DeviceAdmin.isAdminActive2(getActivity())), threshValue);
		}
		
		// Returning true lets every preference, whatever its key, save newValue.
		return true;
	}

	/**
	 * onPreferenceClick (InterFace Method)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Click on the manage Screen Lock button ...
		getActivity().startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
		// Returning false leaves the preference's default click handling to run after the security
		// settings screen is started.
		return false;
	}
}
