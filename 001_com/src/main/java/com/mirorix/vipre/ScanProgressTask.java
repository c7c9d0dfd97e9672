/*
 * Interprets one scan progress bundle by its progress type. Types 2 and 3 update the last-scan
 * preferences with the scan id and fall through to log the type name, and type 6 only logs. Type 5
 * tracks a malware event for the package key, while any other type, including a missing one read
 * as -1, does nothing.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.os.Bundle;

import com.mirorix.vipre.scan.ScanStatusNames;

class ScanProgressTask implements Runnable {

    final ScanProgressReceiver receiver;
    final Bundle extras;
    final Context context;

    ScanProgressTask(final ScanProgressReceiver scanProgressReceiver,
                     final Bundle bundle, final Context context) {
        this.receiver = scanProgressReceiver;
        this.extras = bundle;
        this.context = context;
    }

    @Override
    public void run() {
        final int type =
                this.extras.getInt("com.caldabex.vipre.extra.progressType", -1);

        switch (type) {
            case 2:
            case 3:
                this.receiver.application.updateLastScanPreferences2(context,
                        this.extras.getLong("com.caldabex.vipre.extra.scanId", -1));
                /* NO break; */
            case 6:
                this.receiver.application.logMessage(
                        "scanBroadcastReceiver() - progress type=" +
                                ScanStatusNames.progressTypeName(type));
                break;
            case 5:
                // A missing key gives -1, which is still passed on.
                final long primaryKey =
                        this.extras.getLong("com.caldabex.vipre.extra.packagePrimaryKey", -1);
                this.receiver.application.trackMalwareEvent2(primaryKey);
                break;
        }
    }
}
