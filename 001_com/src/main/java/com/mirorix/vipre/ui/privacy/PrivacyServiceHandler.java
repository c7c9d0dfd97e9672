/*
 * Dispatches client messages on the service side: codes 1 and 2 add or remove the sender's reply
 * Messenger in the static client list shared by all handlers, 3 starts a scan, and any other code
 * goes to the base Handler.
 */
package com.mirorix.vipre.ui.privacy;

import android.os.Handler;
import android.os.Message;

class PrivacyServiceHandler extends Handler {

    final PrivacyService service;

    PrivacyServiceHandler(PrivacyService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message messageObject) {
        switch (messageObject.what) {
            case 1: // register client
                PrivacyService.clients.add(messageObject.replyTo);
                this.service.log("handleMessage() - MSG_REGISTER_CLIENT: clients = " + PrivacyService.clients.size());
                break;
            case 2: // unregister client
                PrivacyService.clients.remove(messageObject.replyTo);
                this.service.log("handleMessage() - MSG_UNREGISTER_CLIENT: clients = " + PrivacyService.clients.size());
                break;
            case 3: // start scan
                // Passes the message code itself, so startScan always receives 3 here.
                this.service.startScan(messageObject.what);
                break;
            default:
                super.handleMessage(messageObject);
        }
    }
}
