/*
 * A Runnable that calls ScanService.runSystemScanLoop.
 */
package com.mirorix.vipre.scan;

class ScanServiceTask implements Runnable
{
	final ScanService service;

	ScanServiceTask(ScanService service) 
	{
		this.service = service;
	}

	@Override
	public void run() 
	{
		this.service.runSystemScanLoop();
	}
}
