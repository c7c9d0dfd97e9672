/*
 * Wraps one service start command so processCommand can run later on whichever thread runs it; the
 * constructor takes startId before flags, matching the order processCommand expects.
 */
package com.mirorix.vipre;

import android.content.Intent;

class IntentRunnable implements Runnable {
    final VipreRESTService service;
    final Intent intent;
    final int flags;
    final int startId;

    IntentRunnable(VipreRESTService service, Intent intent, int startId, int flags) {
        this.service = service;
        this.intent = intent;
        this.startId = startId;
        this.flags = flags;
    }

    @Override
    public void run() {
        service.processCommand(intent, startId, flags);
    }
}
