/*
 * Runs one scan whose details arrive as job extras. onStartJob hands the work to BaseJob's worker
 * thread. doWork2 reads the originator, scan type and path extras and forwards them to ScanService
 * as a SCAN intent, then reports the job finished. Unlike the periodic jobs, it schedules no next
 * run.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.scan.ScanService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class APScanJob extends BaseJob
{
	private final String tag2 = APScanJob.class.getName();
	/**
	 * JobScheduler keys jobs by id, and this id differs from those of the other jobs in this
	 * package.
	 */
	public static int jobId = 1006;

	public APScanJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag2, "onStartJob - Enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag2, "onStartJob - Exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag2, "onStopJob - enter");

		Log.d(tag2, "onStopJob - exit");
		// Returning false asks the system not to reschedule the job when it stops it early.
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag2, "doWork - enter");

		// Bundle.getInt returns 0 for an absent key, so a job scheduled without these extras sends
		// originator 0 and type 0.
		int originator = jobParameters.getExtras().getInt("originator");
		int scanType = jobParameters.getExtras().getInt("type");
		String path = jobParameters.getExtras().get("path").toString();
		Log.i(tag2, "path: "+jobParameters.getExtras().get("path"));


		ScanService.enqueueScan(
				context,
				new Intent(getApplicationContext(), ScanService.class)
						.setAction("com.caldabex.vipre.action.SCAN")
						.putExtra("com.caldabex.vipre.extra.scanType", scanType)
						.putExtra("com.caldabex.vipre.extra.scanOriginatorId", originator)
						.putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", path)
		);

		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);

		Log.d(tag2, "doWork - exit");
	}
}
