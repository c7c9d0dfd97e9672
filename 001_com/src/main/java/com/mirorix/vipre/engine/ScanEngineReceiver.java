/*
 * Receives the notification-lock and update-available broadcasts that VipreNotifier registers it
 * for, and runs a ScanActionRunnable on a new thread for each non-null intent; a null intent is
 * only logged.
 */
package com.mirorix.vipre.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanEngineReceiver extends BroadcastReceiver {
    final VipreNotifier notifier;

    ScanEngineReceiver(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            new Thread(new ScanActionRunnable(this, intent)).start();
        } else {
            this.notifier.logDebug("scan/engine BroadcastReceiver onReceive() - intent is NULL");
        }
    }
}
