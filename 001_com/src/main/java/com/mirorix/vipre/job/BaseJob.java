/*
 * Shared base for the app's scheduled jobs. startJobInNewThread runs doWork2 on a fresh thread
 * through JobRunnable. The running flag, which that runnable sets and clears, makes the method
 * refuse to start again while an earlier run is still working.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseJob extends JobService
{
	final public String tag = BaseJob.class.getName();

	/**
	 * JobRunnable sets this around doWork2; while it is true, startJobInNewThread returns false
	 * and starts no thread.
	 */
	public boolean running = false;
	public boolean paused = false;

	public boolean startJobInNewThread(JobParameters jobParameters, Context context)
	{
		Log.d(tag, "startJobInNewThread - enter");

		if (running)
			return false;

		Thread th = new Thread( new JobRunnable(this, jobParameters, context));
		th.start();

		Log.d(tag, "startJobInNewThread - exit");
		// Returning true tells JobScheduler that the work continues off the main thread until
		// jobFinished is called.
		return true;
	}

	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag, "doWork - enter");

		jobFinished(jobParameters, false);

		Log.d(tag, "doWork - exit");
	}
}
