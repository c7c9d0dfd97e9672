package com.mirorix.vipre.ui.registration;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class WizardServiceConnection implements ServiceConnection {
    WizardServiceConnection(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been established.
        // We want to communicate with the service via the Messenger.
        activity.serviceMessenger = new Messenger(service);
        activity.logMessage(RegistrationWizardActivity.TAG, "service connected");
        activity.sendPendingMessage();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been unexpectedly disconnected.
        activity.logMessage(RegistrationWizardActivity.TAG, "service disconnected");
        // Cleared so later code sees no messenger; serviceBound is reset with it.
        activity.serviceMessenger = null;
        activity.serviceBound = false;
        activity.logMessage(RegistrationWizardActivity.TAG, "service disconnected.");
    }
}
