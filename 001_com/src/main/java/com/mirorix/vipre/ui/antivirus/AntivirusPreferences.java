/*
 * Activity host for the antivirus settings that hands work to AntivirusPreferencesImpl. onCreate
 * lets the impl set up and load the antivirus preference XML before the wrapper layout is set.
 * onResume and onPause are forwarded after the superclass calls.
 */
package com.mirorix.vipre.ui.antivirus;

import android.os.Bundle;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class AntivirusPreferences extends SlidingBasePreferenceActivity {

    private final AntivirusPreferencesImpl impl = new AntivirusPreferencesImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        impl.onCreate2(savedInstanceState);

        impl.addPreferencesFromResource(R.xml.antivirus);
        setContentView(R.layout.base_preference_wrapper);
        getMenuHelper().setTitle(null, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        impl.onResume2();
    }

    @Override
    public void onPause() {
        super.onPause();
        impl.onPause2();
    }

}
