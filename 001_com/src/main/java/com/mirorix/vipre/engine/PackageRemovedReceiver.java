/*
 * Receives package-removed broadcasts and hands each non-null intent to a PackageRemovedTask on a
 * new thread, so the notifier's delayed refresh runs outside the receiver callback; a null intent
 * is only logged.
 */
package com.mirorix.vipre.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageRemovedReceiver extends BroadcastReceiver {
    final VipreNotifier notifier;

    PackageRemovedReceiver(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            new Thread(new PackageRemovedTask(this, intent)).start();
        } else {
            this.notifier.logDebug("packageRemoved BroadcastReceiver onReceive() - intent is NULL");
        }
    }
}
