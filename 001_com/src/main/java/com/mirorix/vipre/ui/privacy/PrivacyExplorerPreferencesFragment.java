/*
 * Fragment form of the privacy preference screen. Each lifecycle step runs the PreferenceFragment
 * code first and then the matching PrivacyPreferencesImpl method, the same delegate calls that
 * PrivacyExplorerPreferences makes from its activity.
 */
package com.mirorix.vipre.ui.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PrivacyExplorerPreferencesFragment extends PreferenceFragment
{
	private final PrivacyPreferencesImpl delegate = new PrivacyPreferencesImpl(this);

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        delegate.onCreate2(savedInstanceState);
    }

    /**
     * Only calls super; nothing from the activity is given to the delegate here.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		delegate.onDestroy2();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		delegate.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		delegate.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		delegate.onPause2();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		delegate.onResume2();
	}
}
