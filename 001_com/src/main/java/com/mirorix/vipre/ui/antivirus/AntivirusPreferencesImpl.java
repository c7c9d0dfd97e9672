/*
 * Fills the antivirus settings screen from the device configuration and keeps the scan controls in
 * step with the scan service. onResume2 loads the configuration into four widgets, routes full and
 * quick scan taps to ScanActivity, and asks ScanService twice whether a scan is running. The two
 * ResultReceivers take the answers on the UI thread: one sets the state of the full and quick scan
 * entries, the other sets the last scan summary. onDeviceConfigLoaded compares a changed setting
 * with the configuration and, only on a difference, calls updateDeviceConfig.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.ui.BasePreferencesImpl;

import java.util.Date;

/**
 * The antivirus settings for an activity or a fragment: full and quick scan, the last scan, and
 * the scanning settings of the device configuration (scheduled scan and its time, definitions
 * update mode, scan on install), which a change writes back.
 */
public class AntivirusPreferencesImpl extends BasePreferencesImpl implements Preference.OnPreferenceClickListener {
    private static final String TAG = "com.mirorix.vipre.ui.av.AntivirusPreferencesImpl";

    public AntivirusPreferencesImpl(PreferenceActivity activity) {
        super(activity);
    }

    public AntivirusPreferencesImpl(PreferenceFragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume2() {
        // The four setting widgets are filled from the stored configuration before the base
        // class's own resume runs.
        onDeviceConfigUpdated(DeviceConfigurationProvider.load(refreshFooter()));
        super.onResume2();
        Preference fullScan = findPreference("full_scan");
        Preference quickScan = findPreference("quick_scan");
        fullScan.setOnPreferenceClickListener(this);
        quickScan.setOnPreferenceClickListener(this);
        // new Handler() binds to the thread running onResume2, so each receiver's onReceiveResult
        // runs there and may touch the preferences.
        askScanService(new ScanPrefsReceiver(this, new Handler(), fullScan, quickScan));
        Preference lastScan = findPreference("last_scan");
        // A layout without last_scan gets no query for it. The latest scan is read now, so the
        // summary reflects the scan as of this resume.
        if (lastScan != null) {
            askScanService(new LastScanReceiver(this, new Handler(), lastScan, ScanDetails.getLatest(getActivity())));
        }
    }

    /**
     * The receiver rides in the intent's extra; it is how the service's scan status gets back to
     * this screen.
     */
    private void askScanService(ResultReceiver receiver) {
        Intent intent = new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
                .putExtra("com.caldabex.vipre.extra.resultReceiver", receiver);
        getActivity().startService(intent);
    }

    /**
     * Full and quick scan open the scan screen, which starts the scan.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The extra is true only for the full_scan key, so a quick_scan tap passes false.
        Intent intent = new Intent(getActivity(), ScanActivity.class)
                .putExtra(getString2(R.string.fullscan_extra_keyword), "full_scan".equals(preference.getKey()));
        getActivity().startActivity(intent);
        return true;
    }

    /**
     * The casts need these four keys to exist with these preference types. Scan time and update
     * mode are kept as decimal strings, e.g. 3600 becomes "3600".
     */
    @Override
    protected synchronized void onDeviceConfigUpdated(DeviceConfigurationProvider config) {
        ((CheckBoxPreference) findPreference("scheduled_scan")).setChecked(config.isScheduledScanEnabled());
        ((ListPreference) findPreference("scheduled_scan_time")).setValue(Integer.toString(config.getScheduledScanTimeSeconds()));
        ((ListPreference) findPreference(getString2(R.string.antivirus_definitions_update_key))).setValue(Integer.toString(config.getUpdateMode()));
        ((CheckBoxPreference) findPreference("auto_scan")).setChecked(config.isAutoScanEnabled());
    }

    /**
     * Only a value that differs from the configuration is written back.
     */
    @Override
    protected synchronized void onDeviceConfigLoaded(SharedPreferences preferences, String key, DeviceConfigurationProvider config) {
        logDebug(TAG, "onDeviceConfigLoaded() - " + key);
        boolean changed;
        if ("scheduled_scan".equals(key)) {
            boolean enabled = preferences.getBoolean(key, true);
            changed = enabled != config.isScheduledScanEnabled();
            config.setScheduledScanEnabled(enabled);
        } else if ("scheduled_scan_time".equals(key)) {
            // The list stores a string, so it is parsed back: a stored "7200" against a configured
            // 3600 gives changed = true.
            int seconds = Integer.parseInt(preferences.getString(key, "0"));
            changed = seconds != config.getScheduledScanTimeSeconds();
            config.setScheduledScanTimeSeconds(seconds);
        } else if ("auto_scan".equals(key)) {
            boolean enabled = preferences.getBoolean(key, true);
            changed = enabled != config.isAutoScanEnabled();
            config.setAutoScanEnabled(enabled);
        } else if (getString2(R.string.antivirus_definitions_update_key).equals(key)) {
            int mode = Integer.parseInt(preferences.getString(key, "0"));
            changed = mode != config.getUpdateMode();
            config.setUpdateMode(mode);
        } else {
            changed = false;
        }
        // The setter has already run even when the value is equal; only the write back is skipped.
        if (changed) {
            updateDeviceConfig(config);
        }
    }

    /**
     * Sets the last scan summary from the service's answer and the scan read at resume time.
     */
    static class LastScanReceiver extends ResultReceiver {
    	final AntivirusPreferencesImpl owner;
    	final Preference summaryPref;
    	final ScanDetails lastScan;

        LastScanReceiver(AntivirusPreferencesImpl o, Handler handler, final Preference pref, ScanDetails scan) {
            super(handler);
            owner = o;
            summaryPref=pref;
            lastScan=scan;
        }

	
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
    		// A screen that is already gone is left alone; nothing is updated.
    		if (owner.getActivity() == null) {
    			return;
    		}
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() onReceiveResult(1) - resultCode="+ScanStatusNames.statusName(resultCode));
        
            // result code 2: a scan is in progress
            if (resultCode == 2) {
                AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan in progress - resultCode= "+resultCode);
                // A missing extra gives 6, which is neither full (1) nor quick (3), so the summary
                // stays as it was.
                int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 6);
                if( scanType==1 || scanType==3 ) {
                    summaryPref.setSummary(R.string.antivirus_scan_in_progress);
                    summaryPref.setEnabled(true);
                    // While a full or quick scan runs, tapping the summary goes through
                    // ScanLaunchClickListener.
                    summaryPref.setOnPreferenceClickListener(new ScanLaunchClickListener(this));
                }

            } else {
                AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan not in progress - resultCode= "+resultCode);
                String dateString = null;
                // With no recorded scan, the entry shows that and cannot be tapped.
                if (lastScan == null) {
                    summaryPref.setSummary(R.string.antivirus_no_last_scan_summary);
                    summaryPref.setEnabled(false);
                }else {
                    summaryPref.setEnabled(true);
                    Date lastDate = new Date(lastScan.getTimestamp());
                    Date today = new Date();
                    long days =  -1;
                    // Whole days are counted by truncation: a scan 3 days and 5 hours ago gives
                    // 277200 s / 86400 = 3, so the days summary shows "3". Anything under 24 hours
                    // gives 0. A timestamp in the future gives a negative count. Both of those
                    // take the less-than-a-day summary.
                    long diffTime = (today.getTime() - lastDate.getTime())/1000L;
                    days = diffTime / 86400L;
                    if (days > 0) {
                        dateString = String.format(owner.getString2(R.string.antivirus_last_scan_days_summary), Long.toString(days));
                        summaryPref.setSummary(dateString);
                    } else {
                        summaryPref.setSummary(R.string.antivirus_last_scan_less_than_day_summary);
                    }
                }
                // Clears a click listener left by an earlier in-progress answer.
                summaryPref.setOnPreferenceClickListener(null);
            }

        }
    }

    /**
     * Sets the summaries and enabled state of the full and quick scan entries from the service's
     * answer.
     */
    static class ScanPrefsReceiver extends ResultReceiver {
    	final AntivirusPreferencesImpl owner;
    	final Preference fullScanPref;
    	final Preference quickScanPref;
	
        ScanPrefsReceiver(AntivirusPreferencesImpl o, Handler handler, final Preference full, final Preference quick) {
            super(handler);
            owner=o;
            fullScanPref=full;
            quickScanPref=quick;
        }
	
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
    		// A screen that is already gone is left alone; nothing is updated.
    		if (owner.getActivity() == null) {
    			return;
    		}
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() onReceiveResult(1) - resultCode="+ScanStatusNames.statusName(resultCode));
        
            // result code 2: a scan is in progress
            if (resultCode == 2) {
                // A missing extra gives 7, which falls into the else branch, the same as a running
                // full scan.
                int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 7);
                AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() scan in progress - resultCode= "+resultCode);
                // Whichever scan is running shows "in progress" and the other shows "please wait".
                // Both entries are disabled, so no second scan can be started from here.
                if( scanType == 3 ) {
                    fullScanPref.setSummary(R.string.antivirus_scan_please_wait);
                    fullScanPref.setEnabled(false);
                    quickScanPref.setSummary(R.string.antivirus_scan_in_progress);
                    quickScanPref.setEnabled(false);
                } else {
                    fullScanPref.setSummary(R.string.antivirus_scan_in_progress);
                    fullScanPref.setEnabled(false);
                    quickScanPref.setSummary(R.string.antivirus_scan_please_wait);
                    quickScanPref.setEnabled(false);
                }
            } else {
                // With no scan running, both entries are enabled again with their run-now
                // summaries.
                fullScanPref.setEnabled(true);
                fullScanPref.setSummary(R.string.antivirus_fullscan_now_summary);
                quickScanPref.setEnabled(true);
                quickScanPref.setSummary(R.string.antivirus_quickscan_now_summary);
            }
        }
    }
}
