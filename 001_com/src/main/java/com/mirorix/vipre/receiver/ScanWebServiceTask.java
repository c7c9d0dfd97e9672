/*
 * Reads a scan id from the extras bundle and, when run, passes it with the context to
 * ScanWebServiceReceiver.onScanFinished.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.os.Bundle;

class ScanWebServiceTask implements Runnable {

    final ScanWebServiceReceiver receiver;
    final Context context;
    final Bundle extras;

    ScanWebServiceTask(ScanWebServiceReceiver receiver, Context context,
            Bundle extras) {
        this.receiver = receiver;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void run() {
        // A bundle without the id yields -1.
        long scanId = extras.getLong("com.caldabex.vipre.extra.scanId", -1L);
        receiver.onScanFinished(context, scanId);
    }
}
