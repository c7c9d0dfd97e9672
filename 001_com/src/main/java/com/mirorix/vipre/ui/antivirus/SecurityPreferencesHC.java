package com.mirorix.vipre.ui.antivirus;

import com.mirorix.vipre.R;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;

import java.util.List;

/**
 * The Security screen of large screens: the antivirus settings and the last scan, each a header
 * with its own pane.
 */
public class SecurityPreferencesHC extends TrackedPreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.security_headers, target);
    }
}
