/*
 * Links a PrivacyExplorerPreferencesHC to the privacy service: on connect it stores a Messenger
 * for the binder on the owner and sends code 1, carrying the owner's reply messenger, then code 3;
 * on disconnect it clears the owner's messenger.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class PreferencesServiceConnection implements ServiceConnection {
	final PrivacyExplorerPreferencesHC owner;
	
	PreferencesServiceConnection(PrivacyExplorerPreferencesHC privacyExplorerPreferencesHC) {
		this.owner = privacyExplorerPreferencesHC;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
    	owner.logDebug("onServiceConnected() - enter");
    	
    	owner.serviceMessenger = new Messenger(binder);
    	
        try {
        	// register this client with the service
        	Message msg = Message.obtain(null, 1);
        	
        	msg.replyTo = owner.replyMessenger;
        	// Both messages reach the one handler behind the binder, which takes them in send
        	// order, so the registration is handled before the scan request.
        	owner.serviceMessenger.send(msg);
        	// ask the service to start a scan, whose result the headers' fragments read
        	owner.serviceMessenger.send(Message.obtain(null, 3));
        	
        } catch (RemoteException e) {
        	// A failure of either send is only logged; the request is not repeated.
        	owner.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferenceHC", "onServiceConnected()", e);
        }
        
        owner.logDebug("onServiceConnected() - exit");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	owner.serviceMessenger = null;
    	owner.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferenceHC", "onServiceDisconnected()");
    }
};
