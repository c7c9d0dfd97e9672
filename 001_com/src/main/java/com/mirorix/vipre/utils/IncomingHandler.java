/*
 * Handles messages sent to the update service's Messenger. Codes 1 and 2 add or remove the
 * sender's replyTo in the shared client list, and the three work codes go to processMessage, which
 * runs them on a new thread so this handler is not blocked.
 */
package com.mirorix.vipre.utils;

import android.os.Handler;
import android.os.Message;

class IncomingHandler extends Handler {
	final AppUpdateService _service;
	
	IncomingHandler(final AppUpdateService service) {
		_service = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case AppUpdateService.MSG_REGISTER_CLIENT:
				AppUpdateService.clients.add(msg.replyTo);
				break;
			case AppUpdateService.MSG_UNREGISTER_CLIENT:
				AppUpdateService.clients.remove(msg.replyTo);
				break;
			case AppUpdateService.MSG_CHECK_UPDATE_AVAILABLE:
			case AppUpdateService.MSG_DOWNLOAD_UPDATE:
			case AppUpdateService.MSG_UPDATE:
				_service.processMessage(msg.what);
                break;
			default:
				super.handleMessage(msg);
		}
	}
}
