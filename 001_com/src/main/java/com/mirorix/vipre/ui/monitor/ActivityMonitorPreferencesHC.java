/*
 * Header-based activity-monitoring screen: headers are loaded from activity_monitoring_headers,
 * and a premium footer controller is updated on create and refreshed on resume.
 */
package com.mirorix.vipre.ui.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.PremiumFooterController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class ActivityMonitorPreferencesHC extends SlidingBasePreferenceActivity {
    
    private final PremiumFooterController hcMonitorHelper = new PremiumFooterController(this);

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        hcMonitorHelper.updateFooter();
	}
    
    @Override
    public void onResume() {
        super.onResume();
        hcMonitorHelper.onResume2();
    }
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.activity_monitoring_headers, target);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        if (null != HomeFragmentActivity.class) {
            switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(ActivityMonitorPreferencesHC.this, HomeFragmentActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                // HomeFragmentActivity in the task, so the home screen ends up on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }

		// Every other item is also reported as handled, so no further menu handling runs for it.
		return true;
	};
}
