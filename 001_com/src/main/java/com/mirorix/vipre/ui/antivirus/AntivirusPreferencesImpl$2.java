package com.mirorix.vipre.ui.antivirus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;

import com.mirorix.vipre.R;
import com.mirorix.vipre.scan.ScanStatusNames;

/**
 * Enables or disables the full and quick scan preferences depending on whether a scan is running.
 */
class AntivirusPreferencesImpl$2 extends ResultReceiver {
	final AntivirusPreferencesImpl owner;
	final Preference fullScanPref;
	final Preference quickScanPref;
	
    AntivirusPreferencesImpl$2(AntivirusPreferencesImpl o, Handler handler, final Preference full, final Preference quick) {
        super(handler);
        owner=o;
        fullScanPref=full;
        quickScanPref=quick;
    }
	
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (owner.getActivity() == null) {
			return;
		}
        AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() onReceiveResult(1) - resultCode="+ScanStatusNames.statusName(resultCode));
        
        // result code 2: a scan is in progress
        if (resultCode == 2) {
            // Both preferences are disabled while any scan runs. Type 3 marks the quick entry as
            // in progress; any other type, including the default 7, marks the full entry.
            int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 7);
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() scan in progress - resultCode= "+resultCode);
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
            // Any result code other than 2 re-enables both scans with their normal summaries.
            fullScanPref.setEnabled(true);
            fullScanPref.setSummary(R.string.antivirus_fullscan_now_summary);
            quickScanPref.setEnabled(true);
            quickScanPref.setSummary(R.string.antivirus_quickscan_now_summary);
        }
    }
}
