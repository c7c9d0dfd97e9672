/*
 * A Runnable that keeps the arguments of a start request and replays them into
 * ScanService.processStartCommand when it is run.
 */
package com.mirorix.vipre.scan;

import android.content.Intent;

class ScanServiceIntentTask implements Runnable
{
	final ScanService service;
	final Intent intent;
	final int startId;
	final int flags;

	ScanServiceIntentTask(ScanService service, Intent intent, int startId, int flags) 
	{
		this.service = service;
		this.intent = intent;
		this.startId = startId;
		this.flags = flags;
	}

	@Override
	public void run() 
	{
		this.service.processStartCommand(this.intent, this.startId, this.flags);
	}
	
}
