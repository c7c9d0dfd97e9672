package com.mirorix.vipre;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages from bound clients by adding or removing their reply Messenger in the static
 * clients collection on VipreRESTService, which all service instances share.
 */
class ClientMessageHandler extends Handler {
    final VipreRESTService service;

    ClientMessageHandler(VipreRESTService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.logDebug("onBind() - handleMessage: message.what=" + msg.what);
        switch (msg.what) {
            case 1:
                // register client
                VipreRESTService.clients.add(msg.replyTo);
                break;
            case 2:
                // unregister client
                VipreRESTService.clients.remove(msg.replyTo);
                break;
            // Any other message code goes to the base Handler, which does nothing with it.
            default:
                super.handleMessage(msg);
        }
    }
}
