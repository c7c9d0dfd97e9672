/*
 * A Runnable that passes one Intent to ScanService.handleCommand when it runs.
 */
package com.mirorix.vipre.scan;

import android.content.Intent;

class ScanServiceIntentRelay implements Runnable
{
	final ScanService service;
	final Intent intent;

	ScanServiceIntentRelay(ScanService service, Intent intent) 
	{
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() 
	{
		this.service.handleCommand(this.intent);
	}
}
