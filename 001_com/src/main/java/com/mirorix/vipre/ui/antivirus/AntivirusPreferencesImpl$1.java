package com.mirorix.vipre.ui.antivirus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanStatusNames;

import java.util.Date;

/**
 * Receives the scan status query result and sets the last-scan summary preference.
 */
class AntivirusPreferencesImpl$1 extends ResultReceiver {
	final AntivirusPreferencesImpl owner;
	final Preference summaryPref;
	final ScanDetails lastScan;

    AntivirusPreferencesImpl$1(AntivirusPreferencesImpl o, Handler handler, final Preference pref, ScanDetails scan) {
        super(handler);
        owner = o;
        summaryPref=pref;
        lastScan=scan;
    }

	
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
		// If the host is no longer attached to an activity, the result is dropped without touching
		// preferences.
		if (owner.getActivity() == null) {
			return;
		}
        AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() onReceiveResult(1) - resultCode="+ScanStatusNames.statusName(resultCode));
        
        // result code 2: a scan is in progress
        if (resultCode == 2) {
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan in progress - resultCode= "+resultCode);
            // Only scan types 1 and 3 change the preference. Any other type, including the default
            // 6 used when the extra is absent, leaves it as it was.
            int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 6);
            if( scanType==1 || scanType==3 ) {
                summaryPref.setSummary(R.string.antivirus_scan_in_progress);
                summaryPref.setEnabled(true);
                summaryPref.setOnPreferenceClickListener(new ScanLaunchClickListener(this));
            }

        } else {
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan not in progress - resultCode= "+resultCode);
            String dateString = null;
            if (lastScan == null) {
                summaryPref.setSummary(R.string.antivirus_no_last_scan_summary);
                summaryPref.setEnabled(false);
            }else {
                summaryPref.setEnabled(true);
                Date lastDate = new Date(lastScan.getTimestamp());
                Date today = new Date();
                long days =  -1;
                // Whole days are counted by truncation. For example, 36 hours is 129600 s, which
                // gives 1 day, while 23 hours gives 0 and the less-than-a-day text. A future
                // timestamp also lands there.
                long diffTime = (today.getTime() - lastDate.getTime())/1000L;
                days = diffTime / 86400L;
                if (days > 0) {
                    dateString = String.format(owner.getString2(R.string.antivirus_last_scan_days_summary), Long.toString(days));
                    summaryPref.setSummary(dateString);
                } else {
                    summaryPref.setSummary(R.string.antivirus_last_scan_less_than_day_summary);
                }
            }
            // With no scan running, the launch listener set for an in-progress scan is removed.
            summaryPref.setOnPreferenceClickListener(null);
        }

    }
}
