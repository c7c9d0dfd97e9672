/*
 * A Runnable that dumpScanLog posts to the main looper when storage is not mounted or the export
 * fails; it shows a long toast using the manager's context.
 */
package com.mirorix.vipre.scan;

import android.widget.Toast;

class StorageUnavailableToast implements Runnable
{
	final ScanLogManager manager;

	StorageUnavailableToast(ScanLogManager manager) 
	{
		this.manager = manager;
	}

	@Override
	public void run() 
	{
		Toast toast = Toast.makeText(this.manager.context,
				"Storage device not available, export aborted.",
				Toast.LENGTH_LONG);
		toast.show();
	}
}
