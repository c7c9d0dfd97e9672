/*
 * Header-based account screen: headers come from my_account_headers, and a premium footer
 * controller is refreshed on create and on resume. The fragment check admits only fragment classes
 * in the account package. The home button brings HomeFragmentActivity back with the activities
 * above it cleared, and a billing result callback closes the screen.
 */
package com.mirorix.vipre.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.PremiumFooterController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.home.ResultCallback;

import java.util.List;

public class MyAccountPreferencesHC extends SlidingBasePreferenceActivity implements ResultCallback {

	@Override
	public void logDebug(String tag, String msg) {
		// Logs only when the debug boolean resource is true.
		if (getResources().getBoolean(R.bool.debug)) {
			Log.d(tag, msg);
		}
	}

    private final PremiumFooterController hcActivityHelper = new PremiumFooterController(this);

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        hcActivityHelper.updateFooter();

	}
    
    @Override
    public void onResume() {

        super.onResume();
        hcActivityHelper.onResume2();
    }
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.my_account_headers, target);
	}

	/**
	 * Only the account screen's own fragments may be opened from its headers.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// The test is a prefix match on the package name: a class under
		// com.mirorix.vipre.ui.myaccount passes, while one under ui.monitor is refused.
		return fragmentName.startsWith(MyAccountPreferencesFragment.class.getPackage().getName());
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        if (null != HomeFragmentActivity.class) {
            switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(MyAccountPreferencesHC.this, HomeFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }

		// Other menu items are also reported as handled.
		return true;
	};


    @Override
    public void onResult(String sku) {

        final String methodName = "onStartInAppBilling()";
        logDebug(MyAccountPreferencesHC.class.getName(), methodName + " - sku: " + sku);

        // The sku is only logged; any result ends this activity.
        finish();
    }
}
