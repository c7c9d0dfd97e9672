package com.mirorix.vipre.messaging;

import android.content.Intent;

/**
 * Handles one c2dm intent off the main thread through C2DMService.handleIntent.
 */
class IntentTask implements Runnable {
	final C2DMService service;
	final Intent intent;

	IntentTask(C2DMService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		C2DMService.handleIntent(service, intent);
	}
}
