package com.mirorix.vipre.ui.antivirus;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.mirorix.vipre.ui.BasePreferencesImpl;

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
        onDeviceConfigUpdated(DeviceConfigurationProvider.load(refreshFooter()));
        super.onResume2();
        Preference fullScan = findPreference("full_scan");
        Preference quickScan = findPreference("quick_scan");
        fullScan.setOnPreferenceClickListener(this);
        quickScan.setOnPreferenceClickListener(this);
        askScanService(new AntivirusPreferencesImpl$2(this, new Handler(), fullScan, quickScan));
        Preference lastScan = findPreference("last_scan");
        if (lastScan != null) {
            askScanService(new AntivirusPreferencesImpl$1(this, new Handler(), lastScan, ScanDetails.getLatest(getActivity())));
        }
    }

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
        Intent intent = new Intent(getActivity(), ScanActivity.class)
                .putExtra(getString2(R.string.fullscan_extra_keyword), "full_scan".equals(preference.getKey()));
        getActivity().startActivity(intent);
        return true;
    }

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
        if (changed) {
            updateDeviceConfig(config);
        }
    }
}
