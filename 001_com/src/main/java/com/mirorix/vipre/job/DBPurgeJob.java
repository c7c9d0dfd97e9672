package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DBPurgeJob extends BaseJob
{
	final String tag4 = FullScanJob.class.getName();

	public static int jobId = 1009;
	public static long intervalMillis = TimeUnit.HOURS.toMillis(24);

	public DBPurgeJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag4, "onStartJob - Enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag4, "onStartJob - Exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag4, "onStopJob - enter");

		Log.d(tag4, "onStopJob - exit");
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag4, "doWork - enter");

		// The purge runs on this job's worker thread, so jobFinished is reported after the purge completes.
		new DBPurgeThread(this).run();

		jobFinished(jobParameters, false);

		// Schedule another purge
		VipreJobReceiver.scheduleDbPurgeJob(context, computeDelayUntilNextRun());

		Log.d(tag4, "doWork - exit");
	}


	/**
	 * Returns the millisecond delay until 1 AM local on the next day
	 *
	 * @return the millisecond delay until 1 AM local on the next day
	 */
	private long computeDelayUntilNextRun()
	{
		// At 22:30 on the 5th this sets 01:00 on the 5th, then moves to 01:00 on the 6th, a 2h30m
		// delay. At 00:30 it still targets 01:00 on the next day, 24h30m away.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 1, 0, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);  //next day

		return calendar.getTimeInMillis() - new Date().getTime();
	}
}
