/*
 * Runs a client-requested update step on a worker thread and sends the outcome to all registered
 * clients. Unlike processIntent, it never calls actionCompleted2, so these requests are not
 * tracked as started work and never lead to stopSelf.
 */
package com.mirorix.vipre.utils;

import android.os.Message;

class MessageTask implements Runnable {
	final AppUpdateService _service;
	final int _what;
	
	MessageTask(final AppUpdateService service, final int what) {
		_service = service;
		_what = what;
	}

	@Override
	public void run() {
		Message message = null;
		
		if(AppUpdateService.MSG_CHECK_UPDATE_AVAILABLE == _what) {
			if(_service.checkForUpdate()) {
				message = Message.obtain(null, AppUpdateService.MSG_UPDATE_AVAILABLE);
			} else {
				message =  Message.obtain(null, AppUpdateService.MSG_UPDATE_NOT_AVAILABLE);
			}
		} else if(AppUpdateService.MSG_DOWNLOAD_UPDATE == _what) {
			if(_service.prepareDownload()) {
				message = Message.obtain(null, AppUpdateService.MSG_UPDATE_DOWNLOADED);
			} else {
				message = Message.obtain(null, AppUpdateService.MSG_UPDATE_DOWNLOAD_FAILED);
			}
		} else if(AppUpdateService.MSG_UPDATE == _what) {
			// As with intents, an update request sends no reply to clients.
			_service.performUpdate();
		} else {
            _service.log("unknown message: " + "null");
		}

        if(message != null) {
            _service.sendToClients(message);
        }
	}

}
