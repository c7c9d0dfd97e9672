/*
 * Handles a connectivity change broadcast. When the network info in the intent is a connected
 * Wi-Fi network, it enqueues a restore job with BackupAndRestoreService if any restore-pending
 * preference is set, otherwise a backup job. The network info is then written to the receiver's
 * debug log.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.mirorix.vipre.backup.service.BackupAndRestoreService;

class NetworkChangeTask implements Runnable {

    final NetworkChangeReceiver receiver;
    final Intent intent;
    final Context context;

    NetworkChangeTask(final NetworkChangeReceiver receiver,
                      final Intent intent, final Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.logDebug("run() - enter");
        NetworkInfo networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // With no network info extra, nothing is started and only the enter and exit lines are
        // logged.
        if (networkInfo != null) {
            // Only a connected Wi-Fi network starts work; other types or a disconnected Wi-Fi are
            // only logged.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    networkInfo.isConnected()) {

                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // Any one of the three pending flags is enough, and missing flags count as false.
                // Restore takes priority, and no backup starts in the same run.
                boolean restorePending =
                        sharedPreferences.getBoolean("restore_pending_pictures", false) ||
                                sharedPreferences.getBoolean("restore_pending_contacts", false) ||
                                sharedPreferences.getBoolean("restore_pending_dictionary", false);
                if (restorePending) {
                    receiver.logDebug("run() - start restore");
                    Intent serviceIntent =
                            new Intent(context, BackupAndRestoreService.class)
                                    .setAction("com.caldabex.vipre.action.RESTORE");
                    // Both branches enqueue to the same service, differing only in the action
                    // string.
                    BackupAndRestoreService.enqueue(context, serviceIntent);
                }
                else {
                    receiver.logDebug("run() - start backup");
                    Intent serviceIntent =
                            new Intent(context, BackupAndRestoreService.class)
                                    .setAction("com.caldabex.vipre.action.BACKUP");
                    BackupAndRestoreService.enqueue(context, serviceIntent);
                }

            }
            receiver.logDebug(networkInfo.toString());
            receiver.logDebug("Type: " + networkInfo.getTypeName() +
                    " Connected: " + networkInfo.isConnected());
        }
        receiver.logDebug("run() - exit");
    }
}
