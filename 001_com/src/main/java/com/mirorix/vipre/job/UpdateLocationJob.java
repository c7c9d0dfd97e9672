/*
 * Runs a GpsListenerTask on BaseJob's worker thread through execute2. Once that call returns, it
 * reports the job finished and schedules nothing further.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.task.GpsListenerTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateLocationJob extends BaseJob
{
	final private  String tag8 = UpdateLocationJob.class.getName();
	public static int jobId = 1005;
	/**
	 * 15 × 60 × 1000 = 900,000 ms, which is fifteen minutes.
	 */
	public static long intervalMillis = 15 * 60 * 1000;  //15 minutes in millis

	public UpdateLocationJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag8, "onStartJob - enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag8, "onStartJob - exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag8, "onStopJob - enter");

		Log.d(tag8, "onStopJob - exit");
		// Returning false asks the system not to reschedule the job when it stops it early.
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag8, "doWork - enter");

		//headless GpsListenerTask
		GpsListenerTask gpsListenerTask = GpsListenerTask.create(context);
		Log.i(tag8, "Starting GpsListenerTask...");
		// The running flag stays set until execute2 returns, so any new start of this job is
		// refused in the meantime.
		gpsListenerTask.execute2();
		Log.i(tag8, "done.");

		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);

		Log.d(tag8, "doWork - exit");
	}
}
