/*
 * A Runnable that ScanLogManager.dumpScanLog posts to the main looper after a successful export;
 * it shows a long toast naming the exported file's absolute path.
 */
package com.mirorix.vipre.scan;

import android.widget.Toast;

import java.io.File;

class ExportCompletedToast implements Runnable
{
	final ScanLogManager manager;
	final File file;

	ExportCompletedToast(ScanLogManager manager, File f) 
	{
		this.manager = manager;
		this.file = f;
	}


	@Override
	public void run() 
	{
		Toast toast = Toast.makeText(this.manager.context, 
										"VIPRE Scan log export to \"" + file.getAbsolutePath() + "\" completed.", 
										Toast.LENGTH_LONG);
		toast.show();
	}
}
