/*
 * A broadcast receiver that passes the action of each received intent to
 * VipreNotifier.processNoNotifyRegInProgress. All the decisions about the notification are made
 * inside that notifier method.
 */
package com.mirorix.vipre.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registration in progress: the notifier takes its notification down.
 */
class NotifyRegistrationReceiver extends BroadcastReceiver {
    final VipreNotifier notifier;

    NotifyRegistrationReceiver(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent is ignored, so the action is never read from a missing intent.
        if (intent != null) {
            this.notifier.processNoNotifyRegInProgress(intent.getAction());
        }
    }
}
