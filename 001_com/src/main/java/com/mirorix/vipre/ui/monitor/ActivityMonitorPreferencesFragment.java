package com.mirorix.vipre.ui.monitor;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment host of the activity monitor settings, the pane of the large-screen
 * activity_monitoring_headers. The helper loads activity_monitoring.
 */
public class ActivityMonitorPreferencesFragment extends PreferenceFragment {

    private final ActivityMonitorHelper monitorHelper = new ActivityMonitorHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monitorHelper.onCreate2(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        monitorHelper.onResume2();
    }

    @Override
    public void onPause() {
        super.onPause();
        monitorHelper.onPause2();
    }
}
