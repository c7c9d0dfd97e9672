package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.task.Task;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartbeatJob extends BaseJob
{
	final private String tag6 = HeartbeatJob.class.getName();
	public static int jobId = 1002;
	/**
	 * 15 * 60 * 1000 = 900,000 ms, computed in int and then widened to long, which fits.
	 */
	public static long intervalMillis = 15 * 60 * 1000;  //15 minutes in millis

	public HeartbeatJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag6, "onStartJob - enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag6, "onStartJob - exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag6, "onStopJob - enter");

		Log.d(tag6, "onStopJob - exit");
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag6, "doWork - enter");

		//headless HeartBeat
		Task task = new HeartbeatTask(context);
		Log.i(tag6, "Starting heartbeat...");
		// As the update and scan jobs do, the next heartbeat is scheduled once this one finishes.
		task.execute2();
		Log.i(tag6, "done.");

		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);
		VipreJobReceiver.scheduleHeartbeatJob(context, intervalMillis);

		Log.d(tag6, "doWork - exit");
	}
}
