/*
 * Base fragment activity that keeps portrait-only screens in portrait and reports its lifecycle to
 * the shared Analytics singleton: it sets the context on create, and reports start and stop after
 * the framework's own handlers run.
 */
package com.mirorix.vipre.tracking;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirorix.vipre.resources.BoolResources;

/**
 * A Activity base that enables tracking.
 * 
 */
public class TrackedFragmentActivity extends FragmentActivity {
	
	//=============
	// Constructor
	//=============
	public TrackedFragmentActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//if right sized phone, portrait mode
		if (getResources().getBoolean(BoolResources.portrait_only)) {
			// Make version safe
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
				// On API 26 exactly, no orientation is requested, even when the resource asks for
				// portrait only.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		Analytics.getInstance().setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().activityStop(this);
	}
}
