/*
 * Runs one requested service job: for code 3 it broadcasts message 4, runs the privacy scan
 * synchronously on the calling thread, then broadcasts message 5 whose obj is the exported scan
 * results.
 */
package com.mirorix.vipre.ui.privacy;

import android.os.Message;

class ServiceReplyTask implements Runnable {

    final PrivacyService service;
    final int category;
    
    ServiceReplyTask(final PrivacyService service, int category) {
        super();
        this.service = service;
        this.category = category;
    }

    @Override
    public void run() {
        switch (category) {
            case 3:
                Message message = Message.obtain(null, 4);
                // report to clients PrivacyService has started running
                service.broadcastMessage(message);
                service.runPrivacyScan();
                // Results are exported only after runPrivacyScan returns, so clients receive them
                // in the same message that signals completion.
                message = Message.obtain(null, 5, service.exportScanResults());
                // report to clients PrivacyService has finished
                // and return results
                service.broadcastMessage(message);
                break;
            default:
                service.log("unknown message: " + null);
        }
    }
}
