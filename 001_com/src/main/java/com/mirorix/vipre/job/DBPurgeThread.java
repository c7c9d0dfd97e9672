/*
 * Purges old rows in three steps, in this order: scan details, the scan log provider, then log
 * events. It then logs how long the three purges took together.
 */
package com.mirorix.vipre.job;

import android.util.Log;

import com.mirorix.vipre.db.LogEvent;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.ScanLogProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class DBPurgeThread extends Thread
{
	final DBPurgeJob job;

	DBPurgeThread(DBPurgeJob job)
	{
		this.job = job;
	}

	@Override
	public void run()
	{
		Log.d(job.tag4, "Purging DB - start");

		long t = System.currentTimeMillis();
		ScanDetails.newWithScanId(0L).purgeOldRows();
		ScanLogProvider.getInstance().purgeOldRows();
		new LogEvent().purgeOldRows();

		Log.d(job.tag4, "Purging DB - end");

		// The elapsed milliseconds are formatted as mm:ss.SSS, so hours are not shown.
		Date d = new Date(System.currentTimeMillis() - t);
		DateFormat sdf = new SimpleDateFormat ("mm:ss.SSS");
		Log.d(job.tag4, "Purge overall total time: "+sdf.format(d));
	}
}
