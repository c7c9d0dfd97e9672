/*
 * Hosts the activity-monitoring screen as a plain preference activity, forwarding create, resume
 * and pause to an ActivityMonitorHelper.
 */
package com.mirorix.vipre.ui.monitor;

import android.os.Bundle;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class ActivityMonitorPreferences extends SlidingBasePreferenceActivity {

    
    final ActivityMonitorHelper monitorHelper = new ActivityMonitorHelper(this);


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        monitorHelper.onCreate2(savedInstanceState);

        // Runs after the helper has synced and inflated the preferences in onCreate2.
        setContentView(R.layout.base_preference_wrapper);
		
		getMenuHelper().setTitle(null, 0);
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
