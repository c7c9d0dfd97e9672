/*
 * Carries one start request's intent, flags and startId onto a worker thread, where processIntent
 * handles it and then marks that startId completed.
 */
package com.mirorix.vipre.utils;

import android.content.Intent;

class ServiceStartTask implements Runnable {
	final AppUpdateService _service;
	final Intent _intent;
	final int _flags;
	final int _startId;
	
	ServiceStartTask(final AppUpdateService service, final Intent intent, final int flags, final int startId) {
		_service = service;
		_intent = intent;
		_flags = flags;
		_startId = startId;
	}
	
	@Override
	public void run() {
		_service.processIntent(_intent, _flags, _startId);
	}
}
