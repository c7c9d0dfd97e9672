/*
 * Receives scan progress broadcasts and hands each extras bundle to a ScanProgressTask on a new
 * thread. An intent without extras, or a null intent, is only logged.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ScanProgressReceiver extends BroadcastReceiver {

    final VipreApplication application;

    ScanProgressReceiver(final VipreApplication application) {
        super();
        this.application = application;
    }

    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Work moves out of onReceive onto a new thread; the task reaches the application
                // through this receiver's field.
                new Thread(new ScanProgressTask(this, bundle, context)).start();
            }
            else {
                this.application.logMessage(
                        "scan BroadcastReceiver onReceive() - intent NOT NULL");
            }
        }
        else {
            this.application.logMessage(
                    "scan BroadcastReceiver onReceive() - intent is NULL");
        }
    }
}
