/*
 * Forwards each scan progress broadcast that carries extras to the owning OpenApkActivity, which
 * reacts to the scan of the opened APK.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the scan progress broadcasts to the opened-APK screen.
 */
class OpenApkScanReceiver extends BroadcastReceiver {
    final OpenApkActivity activity;

    OpenApkScanReceiver(OpenApkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras has nothing to read, so it is dropped instead of being handed
        // on.
        if (intent.getExtras() != null) {
            activity.scanProgressReceiverProcessing2(intent.getExtras());
        }
    }
}
