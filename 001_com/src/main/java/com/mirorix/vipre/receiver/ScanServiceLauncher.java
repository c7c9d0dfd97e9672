package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.scan.ScanService;

/**
 * Posted by VipreMediaActionReciever to start the SD card scan once the boot delay is over.
 */
class ScanServiceLauncher implements Runnable {

    final VipreMediaActionReciever receiver;
    final Context context;
    final Intent intent;

    ScanServiceLauncher(VipreMediaActionReciever receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.log("starting the delayed SD card scan");
        ScanService.enqueueScan(context, intent);
    }
}
