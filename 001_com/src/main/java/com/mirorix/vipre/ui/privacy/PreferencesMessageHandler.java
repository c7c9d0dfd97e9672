/*
 * Handles the privacy service's replies for a PrivacyPreferencesImpl. Code 5 keeps the result
 * bundle in owner.scanResults and then posts PrivacyPreferencesLoader to the UI thread; code 4
 * posts ShowBusyRunnable there to show the progress indicator; any other code goes to the default
 * Handler.
 */
package com.mirorix.vipre.ui.privacy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class PreferencesMessageHandler extends Handler {
	final PrivacyPreferencesImpl owner;
	
	PreferencesMessageHandler(PrivacyPreferencesImpl preferencesImpl) {
		this.owner = preferencesImpl;
	}
	
	@Override 
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 5: // privacy scan completed
				owner.scanResults = (Bundle) msg.obj;

				owner.getActivity(); {
					PrivacyPreferencesImpl.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "privacy scan complete");
				}

				owner.getActivity().runOnUiThread(new PrivacyPreferencesLoader(this));  
				break;
				
			case 4: // privacy scan in progress
            	PrivacyPreferencesImpl.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "privacy scan in progress");
            	
            	owner.getActivity().runOnUiThread(new ShowBusyRunnable(this));
				break;
				
			default:
					super.handleMessage(msg);
		}
	}
}
