/*
 * Opens ScanActivity when the last-scan preference is clicked, getting the activity through the
 * receiver's owner; returning true marks the click as handled.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * While a scan runs, its summary opens the scan's progress.
 */
class ScanLaunchClickListener implements Preference.OnPreferenceClickListener {
    final AntivirusPreferencesImpl.LastScanReceiver owner;

    ScanLaunchClickListener(AntivirusPreferencesImpl.LastScanReceiver owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = owner.owner.getActivity();
        activity.startActivity(new Intent(activity, ScanActivity.class));
        return true;
    }
}
