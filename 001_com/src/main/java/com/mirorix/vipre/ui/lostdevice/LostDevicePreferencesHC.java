/*
 * Header-based preference activity that lists the lost-device sections from an XML resource. It
 * sets up a premium footer on create and refreshes it on each resume, and its home button returns
 * to HomeFragmentActivity.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.PremiumFooterController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class LostDevicePreferencesHC extends SlidingBasePreferenceActivity {

	private final PremiumFooterController headersHelper = new PremiumFooterController(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        headersHelper.updateFooter();   
	}

	@Override
	public void onResume() {
		super.onResume();
		  
        headersHelper.refreshFooter();
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.lost_device_headers, target);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Return to the home activity ...	
		Class<?> returnToActivity = HomeFragmentActivity.class;
		if (returnToActivity != null && item.getItemId() == android.R.id.home) {
			final Intent returnToIntent = new Intent(this, HomeFragmentActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing home instance
			// instead of stacking a new one on top.
			returnToIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returnToIntent);
		}
		// Returns true for every item, so no menu selection falls through to the base class.
		return true;
	}
}
