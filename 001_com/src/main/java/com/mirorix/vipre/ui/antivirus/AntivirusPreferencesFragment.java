/*
 * Fragment host for the antivirus settings, using AntivirusPreferencesImpl as the activity does.
 * Unlike the activity, it loads its own preference XML before calling onCreate2, then forwards
 * resume and pause the same way.
 */
package com.mirorix.vipre.ui.antivirus;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;

public class AntivirusPreferencesFragment extends PreferenceFragment {

    private final AntivirusPreferencesImpl impl = new AntivirusPreferencesImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.antivirus_with_fragments);
        impl.onCreate2(savedInstanceState);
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
