package com.mirorix.vipre.ui.privacy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

class PreferencesHandler extends Handler {
	final PrivacyExplorerPreferencesHC owner;
	
	PreferencesHandler(PrivacyExplorerPreferencesHC privacyExplorerPreferencesHC) {
		this.owner = privacyExplorerPreferencesHC;
	}
	
	@Override 
	public void handleMessage(Message msg) {
		// Only what 5 is handled: it stores the scan results on the owner and, while no category
		// is shown (none is before the results), shows the first. Other codes go to the default
		// handler.
		switch (msg.what) {
			case 5: // privacy scan completed
				owner.savedState = (Bundle) msg.obj;
				if (owner.getListView().getCheckedItemPosition() == ListView.INVALID_POSITION) {
					owner.switchToHeader(owner.onGetInitialHeader());
				}
				break;
				
			default:
				super.handleMessage(msg);
		}
	}
}
