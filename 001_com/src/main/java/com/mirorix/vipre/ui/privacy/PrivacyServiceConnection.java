/*
 * Connects the privacy preferences screen to the background service through Messengers. Once bound
 * it stores the service Messenger, registers the screen's client Messenger with message 1 and then
 * requests a scan with message 3. Disconnection clears the bound flag and the Messenger.
 */
package com.mirorix.vipre.ui.privacy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class PrivacyServiceConnection implements ServiceConnection {

    final PrivacyPreferencesImpl preferences;

    PrivacyServiceConnection(final PrivacyPreferencesImpl preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        preferences.serviceBound = true;
        preferences.serviceMessenger = new Messenger(service);
        PrivacyPreferencesImpl.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "service connected");
        try {
            // register this client with the service
            Message msg = Message.obtain(null, 1);
            msg.replyTo = preferences.clientMessenger;
            preferences.serviceMessenger.send(msg);
            // ask the service to start a scan
            msg = Message.obtain(null, 3);
            preferences.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            PrivacyPreferencesImpl.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "onServiceConnected()", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        preferences.serviceBound = false;
        preferences.serviceMessenger = null;
        PrivacyPreferencesImpl.logDebug("com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferencesImpl", "service disconnected.");
    }
}
