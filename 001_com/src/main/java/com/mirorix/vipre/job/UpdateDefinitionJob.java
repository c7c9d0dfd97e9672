/*
 * Sends an UPDATE_DEFS intent to ScanService from BaseJob's worker thread and reports the job
 * finished. It then schedules the next run intervalMillis later through VipreJobReceiver, so each
 * run schedules the one after it.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.scan.ScanService;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateDefinitionJob extends BaseJob
{
	final private String tag7 = UpdateDefinitionJob.class.getName();
	public static int jobId = 1004;
	/**
	 * Four hours, which is 14,400,000 ms; doWork2 also uses it as the delay before the next run.
	 */
	public static long intervalMillis = TimeUnit.HOURS.toMillis(4);

	public UpdateDefinitionJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag7, "onStartJob() - start");
		boolean fireNewThread = startJobInNewThread(jobParameters, this);
		Log.d(tag7, "onStartJob() - exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParams)
	{
		Log.d(tag7, "onStopJob() - start");

		Log.d(tag7, "onStopJob() - exit");
		// Returning false asks the system not to retry when it stops the job early; the next run
		// comes only from the scheduling call at the end of doWork2.
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag7, "doWork() - enter");

		ScanService.enqueueScan(
				context,
				new Intent(context, ScanService.class)
						.setAction("com.caldabex.vipre.action.UPDATE_DEFS")
		);

		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);

		// Schedule the next definition update
		VipreJobReceiver.scheduleUpdateDefinitionJob(context, intervalMillis);

		Log.d(tag7, "doWork() - exit");
	}
}
