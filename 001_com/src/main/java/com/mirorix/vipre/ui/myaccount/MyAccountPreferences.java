/*
 * Hosts the account screen as a plain preference activity, forwarding create, resume and pause to
 * a MyAccountHelper.
 */
package com.mirorix.vipre.ui.myaccount;

import android.os.Bundle;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class MyAccountPreferences extends SlidingBasePreferenceActivity {

    
    final MyAccountHelper accountHelper = new MyAccountHelper(this);


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        accountHelper.onCreate2(savedInstanceState);
        
        // Inflated after onCreate2 and before onResume2, which looks up these preferences by key.
        accountHelper.addPreferencesFromResource(R.xml.my_account);

		getMenuHelper().setTitle(null, 0);
	}
    
    @Override
    public void onResume() {

        super.onResume();
        accountHelper.onResume2();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        accountHelper.onPause2();
    }
}
