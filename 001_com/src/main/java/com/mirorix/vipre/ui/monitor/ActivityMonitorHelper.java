/*
 * Builds the activity-monitoring preference screen and keeps it in two-way sync with the stored
 * device configuration. onCreate2 first copies the database values into the shared preferences,
 * then inflates the screen, and in debug builds adds a "0" five-minute entry at the front of the
 * frequency list. onResume2 registers a content observer on this device's detail row. Its listener
 * calls getDeviceConfigUri to redraw checks, summaries, titles and enabled states, and so does
 * onDeviceConfigUpdated. onPause2 unregisters the observer, and onDeviceConfigLoaded runs the
 * other direction, writing a changed preference back into the configuration and saving it.
 */
package com.mirorix.vipre.ui.monitor;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.DeviceUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class ActivityMonitorHelper extends BasePreferencesImpl {

    /**
     * Set in onCreate2 from the debug boolean resource; when true, the frequency list gets its
     * extra entry.
     */
    private boolean debug = false;
    /**
     * Registered in onResume2 and released in onPause2, so the observer is active only while the
     * screen is resumed.
     */
    FragmentOrActivityContentObserver observer;

    
    public ActivityMonitorHelper(PreferenceActivity activity) {
        super(activity);
    }
    
    public ActivityMonitorHelper(PreferenceFragment fragment) {
        super(fragment);
    }
    
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        // Runs before the XML is inflated, so the preference widgets, which load their persisted
        // values when added, start from the database values.
        initPreferences();
        addPreferencesFromResource(R.xml.activity_monitoring);

        debug = this.getResources2().getBoolean(R.bool.debug);
        // Entries and entry values are matched by index, so both arrays get one new element at
        // position 0: label "Every 5 Minutes" with value "0". A three-entry list becomes four,
        // with every original entry moved up one index.
        if (debug) {
            ListPreference list = (ListPreference) findPreference("location_tracking_frequency");
            CharSequence[] entryValues = list.getEntries();
            int count = entryValues.length + 1;
            List<CharSequence> newList = new ArrayList<CharSequence>();
            newList.add(0, "Every 5 Minutes");
            for (CharSequence value : entryValues) {
                newList.add(value);
            }
            list.setEntries(newList.toArray(new CharSequence[count]));
            
            entryValues = list.getEntryValues();
            count = entryValues.length + 1;
            newList = new ArrayList<CharSequence>();
            newList.add(0, "0");
            for (CharSequence value : entryValues) {
                newList.add(value);
            }
            list.setEntryValues(newList.toArray(new CharSequence[count]));
        }
    }


    @Override
    public void onResume2() {
        super.onResume2();
        //watch for changes to the device
        DeviceProvider device = DeviceProvider.getDevice(this.refreshFooter());
        // Observes this device's own row: the detail URI with the device id appended as the last
        // path segment, e.g. id 42 gives DETAIL_URI/42.
        Uri uri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build();
        // The listener calls getDeviceConfigUri on every change notification, so updates to the
        // row redraw the screen.
        observer = FragmentOrActivityContentObserver.registerObserver3(this.getActivity(), new ActivityMonitorListener(this), uri);
        
        getDeviceConfigUri();
    }
    
    
    @Override
    public void onPause2() {
        super.onPause2();
        //unregister observer(s)
        FragmentOrActivityContentObserver.unregisterObserver(observer);
    }

    /**
     * Redraws the screen from the current device and configuration rows without writing anything
     * back. It is called on resume, from the observer listener and after a configuration update,
     * so each step must be repeatable: setters overwrite, and the cellular note is appended only
     * once. Preferences absent from the inflated XML are skipped by the null checks.
     */
    final void getDeviceConfigUri() {

        final DeviceProvider device = DeviceProvider.getDevice(this.refreshFooter());
        final boolean isPremium = device.isPremium();
        final DeviceConfigurationProvider deviceConfiguration = DeviceConfigurationProvider.load(this.refreshFooter());
        final String nonPremiumAppend = getString2(R.string.nonpremium_append);
        final String activityHistoryCategoryTitle = getString2(R.string.activity_history_category_title);
        // The non-premium title is the plain category title followed directly by the non-premium
        // suffix, with no separator added here.
        final String categoryTitle = String.format("%1$s%2$s", 
                activityHistoryCategoryTitle,
                nonPremiumAppend);
        
        // set titles, toggles, etc.

        final Preference categoryTitlePref = (Preference) this.findPreference("title");
        if (categoryTitlePref != null) {
            if (isPremium) {
                categoryTitlePref.setTitle(activityHistoryCategoryTitle);
            } else {
                categoryTitlePref.setTitle(categoryTitle);
            }
        }
        
        
        final CheckBoxPreference locationTrackingEnabledPref = (CheckBoxPreference) findPreference("location_tracking");
        if(null != locationTrackingEnabledPref) {

            locationTrackingEnabledPref.setChecked(deviceConfiguration.isLocationTracking());
            
            // Free devices see the stored check state but cannot toggle it; premium devices get
            // the control enabled and its title reset from the resource.
            if (!isPremium) {
                locationTrackingEnabledPref.setEnabled(false);
                
            } else {
                locationTrackingEnabledPref.setEnabled(true);
                locationTrackingEnabledPref.setTitle(R.string.location_tracking_title);
            }
            
        }

        // location tracking frequency
        final ListPreference trackingFreqPref = (ListPreference) findPreference("location_tracking_frequency");
        if(null != trackingFreqPref) {
            // The stored frequency is 60 times the list value, so integer division picks the
            // entry: a stored 1440 selects "24", and the debug value 5 divides to 0, selecting the
            // "0" entry.
            trackingFreqPref.setValue(Integer.toString(deviceConfiguration.getGpsUpdateFrequency() / 60));
            trackingFreqPref.setSummary(getFrequencySummary(deviceConfiguration.getGpsUpdateFrequency() / 60));
        }


        // activity history enabled
        final CheckBoxPreference activityHistoryEnabledPref = (CheckBoxPreference) findPreference("activity_history_enabled");
        if(null != activityHistoryEnabledPref) {
            activityHistoryEnabledPref.setChecked(deviceConfiguration.isActivityHistoryEnabled());
            
            if (!isPremium) {
                activityHistoryEnabledPref.setEnabled(false);
                
            } else {
                activityHistoryEnabledPref.setEnabled(true);
                activityHistoryEnabledPref.setTitle(R.string.activity_history_enabled_title);
            }
            
        }

        
        final CheckBoxPreference webHistoryEnabledPref = (CheckBoxPreference) findPreference("activity_history_web_history_enabled");
        if(null != webHistoryEnabledPref) {
            webHistoryEnabledPref.setChecked(deviceConfiguration.isWebHistoryEnabled());

            // On API 23 (M) and later the option is disabled and shows the unavailable summary; on
            // earlier versions its enabled state is not touched here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webHistoryEnabledPref.setEnabled(false); 
                webHistoryEnabledPref.setSummary(R.string.unavailable_feature);  
            }
        }

        final CheckBoxPreference messageHistoryEnabledPref = (CheckBoxPreference) findPreference("activity_history_message_history_enabled");
        if(null != messageHistoryEnabledPref) {
            messageHistoryEnabledPref.setChecked(deviceConfiguration.isMessageHistoryEnabled());
        }

        final CheckBoxPreference callHistoryEnabledPref = (CheckBoxPreference) findPreference("activity_history_call_history_enabled");
        if(null != callHistoryEnabledPref) {
            callHistoryEnabledPref.setChecked(deviceConfiguration.isCallHistoryEnabled());
        }

        boolean hasPhoneService = DeviceUtils.hasPhoneService(this.getActivity().getApplicationContext());
        // Without phone service, message and call history are both disabled and their summaries
        // gain " (<cellular-required text>)". The contains check keeps repeated redraws from
        // appending the note twice.
        if (!hasPhoneService) {
            
            final String activityHistoryRequiresCellular = getString2(R.string.cellular_required);
            
            final Preference messageHistoryPref = (Preference) findPreference("activity_history_message_history_enabled");
            if (null != messageHistoryPref) {
                String summary = messageHistoryPref.getSummary().toString();
                if (!summary.contains(activityHistoryRequiresCellular)) {
                    StringBuilder summaryBuilder = new StringBuilder(summary);
                    summaryBuilder.append(" (").append(activityHistoryRequiresCellular).append(')');
                    messageHistoryPref.setSummary(summaryBuilder);
                }
                messageHistoryPref.setEnabled(false);
            }

            final Preference callHistoryPref = (Preference) findPreference("activity_history_call_history_enabled");
            if (null != callHistoryPref) {
                String summary = callHistoryPref.getSummary().toString();
                if (!summary.contains(activityHistoryRequiresCellular)) {
                    StringBuilder summaryBuilder = new StringBuilder(summary);
                    summaryBuilder.append(" (").append(activityHistoryRequiresCellular).append(')');
                    callHistoryPref.setSummary(summaryBuilder);
                }
                callHistoryPref.setEnabled(false);
            }
        }
    }

    /**
     * Loads the configuration through the activity's content resolver and pushes it into the
     * default shared preferences.
     */
    private void initPreferences() {
        DeviceConfigurationProvider deviceConfiguration = DeviceConfigurationProvider.load(this.getActivity().getContentResolver());
        setPreferencesFromDb(deviceConfiguration, this.getResources2(), this.getDefaultPreferences());
    }
    
    /**
     * Copies from the database to the preferences. For each of the two keys the database value
     * wins and is written when the key is absent or the stored preference differs; other keys are
     * left untouched.
     */
    private static void setPreferencesFromDb(
            DeviceConfigurationProvider deviceConfiguration, 
            Resources resources,
            SharedPreferences prefs) {

        
        final String debugTag = "com.mirorix.vipre.ui.monitor.ActivityMonitorImpl";
        logDebug(debugTag, "setPreferencesFromDB() - enter");
        
        // location tracking
        {
            boolean loationTrackingEnabledDB = deviceConfiguration.isLocationTracking();
            logDebug(debugTag, "setPreferencesFromDB() - COLUMN_GPS_LOCATION_TRACKING DB value=" + loationTrackingEnabledDB);

            // Both branches leave the preference equal to the database value; the comparison only
            // skips a write when the two already match.
            if (!prefs.contains("location_tracking")) {
                setSharedPreference(prefs, "location_tracking", loationTrackingEnabledDB);
            } else {

                boolean loationTrackingEnabledPref = prefs.getBoolean("location_tracking", false);
                
                if (loationTrackingEnabledDB != loationTrackingEnabledPref) {
                    
                    setSharedPreference(prefs, "location_tracking", loationTrackingEnabledDB);
                }
            }
        }

        // location tracking frequency
        {
            
            int trackingFreqDB = deviceConfiguration.getGpsUpdateFrequency();

            // The preference holds the database frequency divided by 60, as a string; e.g. 120
            // becomes "2".
            String trackingFreqDB2 = Integer.toString(trackingFreqDB / 60);
            logDebug(debugTag, "setPreferencesFromDB() - COLUMN_GPS_UPDATE_FREQUENCY DB value=" + trackingFreqDB2);

            if (!prefs.contains("location_tracking_frequency")) {
                setSharedPreference(prefs, "location_tracking_frequency", trackingFreqDB2);
            } else {

                // The preference is converted back to database units for the comparison: "2" gives
                // 120, which equals a stored 120, so nothing is written.
                int trackingFreqPref = Integer.parseInt(prefs.getString("location_tracking_frequency", "1")) * 60;

                if (trackingFreqDB != trackingFreqPref) {
                    setSharedPreference(prefs, "location_tracking_frequency", trackingFreqDB2);
                }
            }
        }

        logDebug(debugTag, "setPreferencesFromDB() - exit");
    }
    
    /**
     * Copies a changed key from the preferences to the database. For each of the two keys, the
     * value goes into the configuration and is saved through updateDeviceConfig only when it
     * differs, so an unchanged key writes nothing. The method is synchronized with
     * onDeviceConfigUpdated, so a save and a redraw never run at the same time on this instance.
     */
    @Override
    protected synchronized void onDeviceConfigLoaded(SharedPreferences preferences, String key, DeviceConfigurationProvider deviceConfiguration) {
        
        final String debugTag = "com.mirorix.vipre.ui.monitor.ActivityMonitorImpl";
        logDebug(debugTag, "onDeviceConfigurationSharedPreferenceChanged() - enter: " + key);
        if (key.equals("location_tracking")) {

            boolean isLocationTrackingEnabledPref = preferences.getBoolean(key, false);

            boolean isLocationTrackingEnabledDB = deviceConfiguration.isLocationTracking();

            if (isLocationTrackingEnabledPref != isLocationTrackingEnabledDB) {

                deviceConfiguration.setLocationTracking(isLocationTrackingEnabledPref);
                logDebug(debugTag, "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_GPS_LOCATION_TRACKING=" + isLocationTrackingEnabledPref);

                updateDeviceConfig(deviceConfiguration);
            }

            
            // The toast appears whenever this key is delivered, even when the database already
            // matched.
            showLocationTrackingToast("location_tracking", isLocationTrackingEnabledPref);


        } 
        if (key.equals("location_tracking_frequency")) {

            String gpsUpdateFrequencyPref = preferences.getString(key, "1");

            int gpsUpdateFrequencyDB = deviceConfiguration.getGpsUpdateFrequency();

            // Compared as strings with the database value divided by 60, so a stored 5 and a
            // selected "0" count as equal and nothing is written.
            if (!gpsUpdateFrequencyPref.equals(Integer.toString(gpsUpdateFrequencyDB / 60))) {

                int trackingFreqPref = Integer.parseInt(gpsUpdateFrequencyPref);
                if (trackingFreqPref == 0) {
                    // 0 is the debug-only "Every 5 Minutes" entry
                    trackingFreqPref = 5;
                } else {
                    // Any other list value n is stored as n*60; e.g. "24" is saved as 1440.
                    trackingFreqPref = trackingFreqPref * 60;
                }
                deviceConfiguration.setGpsUpdateFrequency(trackingFreqPref);
                logDebug(debugTag, "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_GPS_UPDATE_FREQUENCY=" + deviceConfiguration.getGpsUpdateFrequency());

                updateDeviceConfig(deviceConfiguration);

                Preference locationFreqPref = (Preference)findPreference("location_tracking_frequency");
                // The summary is chosen from the raw list value, not the stored number, so "0"
                // yields the five-minute text.
                int freq = Integer.parseInt(gpsUpdateFrequencyPref);
                String summary = getFrequencySummary(freq);

                locationFreqPref.setSummary(summary);
            }
        }
        logDebug(debugTag, "onDeviceConfigurationSharedPreferenceChanged() - exit: " + key);
    }

    /**
     * Maps a list value to its summary text: 0, 1 and 24 have fixed strings, and any other value,
     * e.g. 12, is formatted into the summary format string.
     */
    private String getFrequencySummary(int freq) {
        String summary = null;

        switch(freq) {

        case 0:
            summary = getString2(R.string.location_tracking_frequency_every_five_minutes);
            break;
        case 1:
            summary = getString2(R.string.location_tracking_frequency_every_hour);
            break;
        case 24:
            summary = getString2(R.string.location_tracking_frequency_every_day);
            break;
        default:
            summary = String.format(getString2(R.string.location_tracking_frequency_summary_format), freq);
            break;
        }
        return summary;
    }


    /**
     * Redraws the screen from the configuration once it has been saved.
     */
    @Override
    protected synchronized void onDeviceConfigUpdated(DeviceConfigurationProvider deviceConfiguration) {

        getDeviceConfigUri();
    }


    /**
     * Shows a 1500 ms Crouton inside the R.id.frame view: the confirm style with the enable text
     * when tracking is on, and the alert style with the disable text when it is off. Only the
     * location-tracking key produces a message.
     */
    private void showLocationTrackingToast(String key, boolean b) {
        // location tracking: show whether tracking was enabled or disabled
        if(key.equals("location_tracking")) {

            if(b) {
                Crouton.makeText(this.getActivity(), R.string.location_tracking_enable_toast, Style.CONFIRM, R.id.frame).setConfiguration(new Configuration.Builder().setDuration(1500).build()).show();
            } else {
                Crouton.makeText(this.getActivity(), R.string.location_tracking_disable_toast, Style.ALERT, R.id.frame).setConfiguration(new Configuration.Builder().setDuration(1500).build()).show();
            }
        }
    }
}
