/*
 * Fragment form of the account screen: create, start, stop, pause, resume and destroy are each
 * forwarded, after the superclass call, to a MyAccountHelper built with this fragment.
 */
package com.mirorix.vipre.ui.myaccount;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.R;

public class MyAccountPreferencesFragment extends PreferenceFragment {
    
    
    private final MyAccountHelper fragmentAccountHelper = new MyAccountHelper(this);


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            
            fragmentAccountHelper.onCreate2(savedInstanceState);
            
            // Inflates the fragment's account XML here so the preferences exist before onResume2
            // looks them up by key.
            fragmentAccountHelper.addPreferencesFromResource(R.xml.my_account_with_fragments);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            
            fragmentAccountHelper.onDestroy2();
        }
        
        @Override
        public void onStart() {
            super.onStart();
            fragmentAccountHelper.onStart();
        }
        
        @Override
        public void onStop() {
            super.onStop();
            fragmentAccountHelper.onStop();
            
        }
        
        @Override
        public void onPause() {
            super.onPause();
            
            // The helper's pause step unregisters both observers each time the fragment leaves the
            // foreground.
            fragmentAccountHelper.onPause2();
        }
        
        @Override
        public void onResume() {
            super.onResume();
            
            fragmentAccountHelper.onResume2();
        }
}
