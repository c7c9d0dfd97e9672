package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Runs on the thread started in ViprePackageActionReceiver.onReceive. An added, installed or
 * replaced package is scanned (when auto scan is on) and a removed one is marked removed in the
 * package table; each event goes to the server as an app_event activity under its action. The
 * removal and addition that make up an update (EXTRA_REPLACING) are left to its REPLACED broadcast.
 */
class PackageActionTask implements Runnable {

    final ViprePackageActionReceiver receiver;
    final Intent intent;
    final Context context;

    PackageActionTask(ViprePackageActionReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        String action = intent.getAction();
        receiver.log("run() - action=" + action);

        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            return;
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            receiver.updatePackageScanDate(context, receiver.getPackageNameFromIntent(intent));
        } else if (!Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            receiver.scanSinglePackage2(context, receiver.getPackageSourceDir(context, intent));
        }
        receiver.logPackageEvent(action, context, intent);
    }
}
