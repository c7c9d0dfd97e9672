/*
 * A broadcast receiver that forwards each scan or engine progress broadcast's extras bundle to the
 * notifier, which does all the handling. Broadcasts without extras are only logged.
 */
package com.mirorix.vipre.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the notifier the extras of each scan and engine progress broadcast.
 */
class ScanEngineReceiver2 extends BroadcastReceiver {
    final VipreNotifier notifier;

    ScanEngineReceiver2(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent and an intent without extras both take the logging branch, so
        // processScanBroadcast2 always receives a non-null bundle.
        final Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            this.notifier.processScanBroadcast2(extras);
        } else {
            this.notifier.logDebug("scan progress BroadcastReceiver onReceive() - no extras");
        }
    }
}
