package com.mirorix.vipre.messaging;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the messages of C2DMService's bound clients: each one asks for a c2dm registration,
 * which runs off the main thread as a started C2DM_REGISTRATION intent would.
 */
class RegistrationHandler extends Handler {
	final C2DMService service;

	RegistrationHandler(C2DMService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.logDebug("handleMessage() - what = " + msg.what);
		new Thread(new IntentTask(service, new Intent("com.caldabex.vipre.action.C2DM_REGISTRATION"))).start();
	}
}
