/*
 * Privacy preference screen that passes each lifecycle step to a PrivacyPreferencesImpl after the
 * base class has run its own code.
 */
package com.mirorix.vipre.ui.privacy;

import android.os.Bundle;
import android.view.Window;

import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class PrivacyExplorerPreferences extends SlidingBasePreferenceActivity
{
	/**
	 * Built with this activity when the field is initialised, before onCreate runs.
	 */
	final PrivacyPreferencesImpl delegate = new PrivacyPreferencesImpl(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate, since window features must be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		delegate.onCreate2(savedInstanceState);
		getMenuHelper().setTitle(null, 0);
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
