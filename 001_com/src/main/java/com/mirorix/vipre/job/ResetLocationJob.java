package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.Build;
import android.util.Log;

/**
 * The job for the reset_alarm action. Like the alarm receiver's handling of that action, its work
 * (BaseJob's) only finishes the job.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ResetLocationJob extends BaseJob
{
	final private String tag10 = ResetLocationJob.class.getName();
	public static int jobId = 1003;

	public ResetLocationJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag10, "onStartJob - enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag10, "onStartJob - exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		return false;
	}
}
